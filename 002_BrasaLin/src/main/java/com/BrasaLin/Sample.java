package com.BrasaLin;

// An accumulation of values for one key (a station row, a bin, a position): count, sums and derived values.
public class Sample
{
	public int key, index, count;
	public double primarySum, secondarySum, mean, average, deviation, current;
	public double x, y;
	public float[] data;

	public Sample() { }

	public Sample(float[] data, double x, double y)
	{
		this.data = data;
		this.x = x;
		this.y = y;
		count = 1;
	}

	public void add(double value)
	{
		count++;
		primarySum += value;
		secondarySum += value * value;
		average += value;
		deviation += value * value;
	}
}
