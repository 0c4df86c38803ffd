package com.BrasaLin.Refraction.Uphole;

// the state of the uphole plots' drawing thread; a null state stops the loops that read it
public class ThreadState
{
	protected static String state = "";

	public static String getState()
	{
		return state;
	}
}
