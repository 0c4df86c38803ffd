package com.BrasaLin;

// Trace counts of one shot or receiver: all its traces and those above the threshold.
public class Tally
{
	public final Object owner;
	public final int key;
	public int total = 0;
	public int aboveThreshold = 0;

	public Tally(Object owner, int key)
	{
		this.owner = owner;
		this.key = key;
	}

	public void addAboveThreshold()
	{
		aboveThreshold++;
	}
}
