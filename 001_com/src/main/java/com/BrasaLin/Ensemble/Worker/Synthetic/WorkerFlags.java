package com.BrasaLin.Ensemble.Worker.Synthetic;

// run flags the synthetic workers share; set once a modelled velocity went invalid
public class WorkerFlags
{
	protected static String[] flags = null;

	public static String[] getFlags()
	{
		return flags;
	}

	public static String[] current()
	{
		return flags;
	}

	public static void setFlags(String[] value)
	{
		flags = value;
	}
}
