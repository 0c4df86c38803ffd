package com.BrasaLin.Math;

// least-squares line through (x, y) points: 'low' is its value at the smallest x, 'difference' its rise to the largest x
public class SeriesAccumulator
{
	public double low = 0, difference = 0;
	protected double n, sumX, sumY, sumXX, sumXY, minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;

	public void reset()
	{
		n = sumX = sumY = sumXX = sumXY = 0;
		minX = Double.MAX_VALUE;
		maxX = -Double.MAX_VALUE;
		low = difference = 0;
	}

	public void add(double x, double y)
	{
		n++;
		sumX += x;
		sumY += y;
		sumXX += x * x;
		sumXY += x * y;
		minX = Math.min(minX, x);
		maxX = Math.max(maxX, x);
	}

	public void finish()
	{
		if (n < 1)
			return;
		double det = n * sumXX - sumX * sumX;
		double slope = Math.abs(det) < 1e-12 ? 0 : (n * sumXY - sumX * sumY) / det;
		double intercept = (sumY - slope * sumX) / n;
		low = intercept + slope * minX;
		difference = slope * (maxX - minX);
	}
}
