package com.BrasaLin.Stack;

// one profile of a stack line in its velocity analysis: the time (position, ms) and velocity of its semblance peak
public class StackLocation
{
	public int position = 0;
	public double velocity = 0;
	protected int picks = 0;

	public void setPick(int time, double velocity)
	{
		position = time;
		this.velocity = velocity;
		picks = 1;
	}

	public int getPickCount()
	{
		return picks;
	}
}
