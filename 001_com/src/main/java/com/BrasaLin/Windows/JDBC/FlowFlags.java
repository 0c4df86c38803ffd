package com.BrasaLin.Windows.JDBC;

// Switches the query comparison reads while it builds its rows; the defaults build them all.
public class FlowFlags
{
	protected static boolean shortCircuit = false, initialized = true;

	public static boolean isShortCircuit() { return shortCircuit; }
	public static boolean isInitialized() { return initialized; }
}
