// Stand-in for the seismic-processing system's Java API (a native host program that is not available): updates project tables from the records of a survey. It reports that no such system is present.
package com.BrasaLin.Echos;

import com.SoldeBex.Data.Table_Abstract;

public class EchoUpdater
{
	public static EchoResult update(Table_Abstract table, Table_Abstract lineTable, LineQuery query, String text, String codes, String label)
	{
		throw EchosInterfaceJNI.notPresent();
	}
}
