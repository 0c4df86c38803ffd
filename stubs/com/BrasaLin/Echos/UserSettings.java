// Stand-in for the seismic-processing system's Java API (a native host program that is not available): the system's user setting. No user can be set.
package com.BrasaLin.Echos;

public class UserSettings
{
	public static void setUser(String user)
	{
		throw EchosInterfaceJNI.notPresent();
	}
}
