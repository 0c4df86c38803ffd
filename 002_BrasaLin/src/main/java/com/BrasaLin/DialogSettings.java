package com.BrasaLin;

// The analysis window: its length and step, and the range it moves over.
public class DialogSettings
{
	public double windowLength = 2000.0;
	public double windowStep = 100.0;
	public double startValue = 0.0;
	public double endValue = 20000.0;
}
