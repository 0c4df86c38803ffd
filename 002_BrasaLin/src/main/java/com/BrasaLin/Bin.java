package com.BrasaLin;

// Residual sums of one station in the term solve: its key (a table row, later its id), count and sums.
public class Bin
{
	public int key, count;
	public double sum, secondarySum, value;

	public Bin(int key)
	{
		this.key = key;
	}

	public void add(double residual)
	{
		count++;
		sum += residual;
		secondarySum += residual * residual;
	}
}
