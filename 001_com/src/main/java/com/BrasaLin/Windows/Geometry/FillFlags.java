package com.BrasaLin.Windows.Geometry;

// Switches of the ensemble group tables: stop filling the group table, go on past the first trace of a group.
public class FillFlags
{
	protected static boolean stopGroups = false, continueTraces = true;

	public static boolean stopGroupFill() { return stopGroups; }
	public static boolean continueTraceFill() { return continueTraces; }
	public static void setStopGroupFill(boolean b) { stopGroups = b; }
	public static void setContinueTraceFill(boolean b) { continueTraces = b; }
}
