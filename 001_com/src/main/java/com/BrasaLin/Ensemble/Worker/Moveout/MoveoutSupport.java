package com.BrasaLin.Ensemble.Worker.Moveout;

// counters the moveout workers keep between ensembles
public class MoveoutSupport
{
	protected static int[] state = new int[4];

	public static int[] getState()
	{
		return state;
	}

	public static void setState(int[] value)
	{
		state = value;
	}
}
