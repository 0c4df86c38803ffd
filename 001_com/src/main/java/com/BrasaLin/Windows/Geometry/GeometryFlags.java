package com.BrasaLin.Windows.Geometry;

// Switches of the geometry validation: the models of the project are cleared by the first validation row unless they
// were set up already.
public class GeometryFlags
{
	protected static boolean singleScan = false, initialized = true;

	public static boolean isSingleScan() { return singleScan; }
	public static boolean isInitialized() { return initialized; }
	public static void setSingleScan(boolean b) { singleScan = b; }
	public static void setInitialized(boolean b) { initialized = b; }
}
