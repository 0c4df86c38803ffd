// Stand-in for the seismic-processing system's Java API (a native host program that is not available): a user's session. None can begin.
package com.BrasaLin.Echos;

public class EchosSession
{
	public static void begin(String user)
	{
		throw EchosInterfaceJNI.notPresent();
	}
}
