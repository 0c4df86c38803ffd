// Stand-in for the seismic-processing system's Java API (a native host program that is not available): transfers the records of a survey into project tables. It reports that no such system is present.
package com.BrasaLin.Echos;

import com.SoldeBex.Data.Table_Abstract;

public class SurveyWriter
{
	public static ShotResult write(Table_Abstract table, Table_Abstract lineTable, EchoChannel query, String text, String codes, String label)
	{
		throw EchosInterfaceJNI.notPresent();
	}

	public static ShotResult writeSurvey(Table_Abstract table, Table_Abstract lineTable, EchoChannel query, String text, String codes, String label)
	{
		throw EchosInterfaceJNI.notPresent();
	}
}
