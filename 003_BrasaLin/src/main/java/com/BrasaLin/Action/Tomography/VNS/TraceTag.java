/*
 * Holds one static string, null until setStringTable sets it.
 */
package com.BrasaLin.Action.Tomography.VNS;

public class TraceTag
{
	private static String tag;

	public static void setStringTable(String value)
	{
		tag = value;
	}

	public static String traceTag()
	{
		return tag;
	}
}
