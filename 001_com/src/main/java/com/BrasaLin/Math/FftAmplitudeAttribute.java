package com.BrasaLin.Math;

// whether the running grid computations were told to stop
public class FftAmplitudeAttribute
{
	protected static volatile boolean aborted = false;

	public static boolean isAborted()
	{
		return aborted;
	}
}
