package com.BrasaLin;

// A value at a position, an item of a sampled area (Sample2).
public class SampleItem
{
	public double x, y, value;

	public SampleItem(double x, double y, double value)
	{
		this.x = x;
		this.y = y;
		this.value = value;
	}
}
