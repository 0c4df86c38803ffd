package com.BrasaLin.Tools;

// round numbers for axes and grids
public class MathTools
{
	// the value rounded to 1, 2, 5 or 10 times a power of ten (digits > 1 rounds to the nearest, else up)
	public static double niceNumber(double value, int digits)
	{
		if (value == 0 || Double.isNaN(value) || Double.isInfinite(value))
			return value;
		double magnitude = Math.pow(10, Math.floor(Math.log10(Math.abs(value)))), fraction = Math.abs(value) / magnitude, nice;
		if (digits > 1)
			nice = fraction < 1.5 ? 1 : fraction < 3 ? 2 : fraction < 7 ? 5 : 10;
		else
			nice = fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10;
		return Math.signum(value) * nice * magnitude;
	}

	// a round step that splits the extent into about 'count' parts
	public static double niceIncrement(double extent, int count)
	{
		return niceNumber(extent / Math.max(1, count), 2);
	}
}
