// Stand-in for the seismic-processing system's Java API (a native host program that is not available): its native bridge. Holds the message every stand-in gives, that no such system is present.
package com.BrasaLin.Echos;

public class EchosInterfaceJNI
{
	static final String NOT_PRESENT = "The seismic-processing system is not available: its native library is not installed.";
	private static final int[] FLAGS = new int[0];

	public static int[] controlFlags()
	{
		return FLAGS;
	}

	public static int[] getFlags()
	{
		return FLAGS;
	}

	static IllegalStateException notPresent()
	{
		return new IllegalStateException(NOT_PRESENT);
	}
}
