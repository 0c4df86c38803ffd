package com.BrasaLin.Ensemble.Worker.Synthetic;

// flags that stop the synthetic source workers early; none are raised unless set
public class SyntheticGuard
{
	protected static String[] flags = null;

	public static String[] activeFlags()
	{
		return flags;
	}
}
