package com.BrasaLin.Seismic.Echos;

// state of the Echos reader shared by its parameters; none unless a reader sets it
public class EchoState
{
	protected static int[] state = null;

	public static int[] getState()
	{
		return state;
	}
}
