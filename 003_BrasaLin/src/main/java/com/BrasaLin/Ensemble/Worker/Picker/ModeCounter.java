/*
 * Holds one static int, zero until setMode sets it.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

public class ModeCounter
{
	private static int mode;

	public static int getMode()
	{
		return mode;
	}

	public static void setMode(int value)
	{
		mode = value;
	}
}
