package com.BrasaLin.Windows.JDBC;

// Set to stop the nearest-point fill before it computes.
public class AbortFlag
{
	protected static boolean set = false;

	public static boolean isSet() { return set; }
}
