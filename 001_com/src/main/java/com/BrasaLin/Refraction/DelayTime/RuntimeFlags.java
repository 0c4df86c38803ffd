package com.BrasaLin.Refraction.DelayTime;

// run flags of the delay-time readers and registries; none are raised unless set
public class RuntimeFlags
{
	protected static int[] flags = null;

	public static int[] get()
	{
		return flags;
	}
}
