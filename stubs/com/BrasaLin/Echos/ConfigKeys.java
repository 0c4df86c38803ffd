// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the system's settings. There is no survey root, and no user can be set.
package com.BrasaLin.Echos;

public class ConfigKeys
{
	public static String getSurveyRoot()
	{
		return "";
	}

	public static void setUser(String user)
	{
		throw EchosInterfaceJNI.notPresent();
	}
}
