// Stand-in for the seismic-processing system's Java API (a native host program that is not available): assigns the lines of a survey to project tables. It reports that no such system is present.
package com.BrasaLin.Echos;

import com.SoldeBex.Data.Table_Abstract;

public class LineAssigner
{
	public static AssignmentResult assign(Table_Abstract table, Table_Abstract lineTable, LineQuery query, String text, String codes, String label)
	{
		throw EchosInterfaceJNI.notPresent();
	}
}
