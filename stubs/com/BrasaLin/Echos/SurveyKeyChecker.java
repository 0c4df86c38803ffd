// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the access check made before a survey is opened. It reports that no such system is present.
package com.BrasaLin.Echos;

public class SurveyKeyChecker
{
	public static void check(String project, String survey)
	{
		throw EchosInterfaceJNI.notPresent();
	}
}
