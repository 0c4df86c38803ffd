package com.BrasaLin;

// The stack of one bin: the sums of its traces' samples and their number (fold).
public class StackAccumulator
{
	public final Object owner;
	public final float[] sums;
	public int fold = 0;

	public StackAccumulator(Object owner, int samples)
	{
		this.owner = owner;
		sums = new float[samples];
	}
}
