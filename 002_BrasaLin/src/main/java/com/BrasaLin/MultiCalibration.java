package com.BrasaLin;

// Multi-segment time calibration: piecewise linear through (positions[i], values[i]), values[0] = 0,
// zero before the first position and continued with the last segment's slope after the last one.
public class MultiCalibration extends TraceCalibration2
{
	public double[] positions = new double[3];
	public double[] values = new double[3];

	@Override
	protected double valueAt(double offset)
	{
		if (offset <= positions[0])
			return values[0];
		int i = 1;
		while (i < positions.length - 1 && offset > positions[i])
			i++;
		return values[i - 1] + (values[i] - values[i - 1]) * (offset - positions[i - 1]) / (positions[i] - positions[i - 1]);
	}
}
