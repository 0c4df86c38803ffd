package com.BrasaLin.Math;

// least-squares straight line y = a + b x through the points added; its weight is the number of points
public class CurveFit
{
	public float weight = 0;
	protected double n, sumX, sumY, sumXX, sumXY, intercept, slope;
	protected boolean solved = false;

	public void addPoint(double x, double y)
	{
		n++;
		sumX += x;
		sumY += y;
		sumXX += x * x;
		sumXY += x * y;
		solved = false;
	}

	public boolean isSolved()
	{
		return solved;
	}

	// one point gives a constant; none leaves the fit unsolved
	public void solve()
	{
		weight = (float) n;
		if (n < 1)
			return;
		double det = n * sumXX - sumX * sumX;
		slope = n < 2 || Math.abs(det) < 1e-12 ? 0 : (n * sumXY - sumX * sumY) / det;
		intercept = (sumY - slope * sumX) / n;
		solved = true;
	}

	public double evaluate(double x)
	{
		return intercept + slope * x;
	}
}
