/*
 * Points added with addPoint are kept in order, compute() then reads the peak from them, and
 * reset() clears the points and both results.
 */
package com.BrasaLin.Math;

import java.util.ArrayList;

// finds the largest value of a sampled curve, refined by a parabola through the peak and its neighbours
public class PeakPicker
{
	public double peakAmplitude = 0.0;
	public double peakFrequency = 0.0;
	protected ArrayList<double[]> points = new ArrayList<double[]>();

	public void reset()
	{
		points.clear();
		peakAmplitude = 0.0;
		peakFrequency = 0.0;
	}

	public void addPoint(double x, double y)
	{
		points.add(new double[] { x, y });
	}

	public void compute()
	{
		if (points.isEmpty())
			return;
		int best = 0;
		for (int i = 1; i < points.size(); i++)
			if (points.get(i)[1] > points.get(best)[1])
				best = i;
		peakFrequency = points.get(best)[0];
		peakAmplitude = points.get(best)[1];
		// A peak at either end has only one neighbour, so the sampled value is kept.
		if (best == 0 || best == points.size() - 1)
			return;
		double y0 = points.get(best - 1)[1], y1 = peakAmplitude, y2 = points.get(best + 1)[1];
		double curvature = y0 - 2.0 * y1 + y2;
		// A flat or upward bend has no maximum to refine.
		if (curvature >= 0.0)
			return;
		// For y = 1, 3, 2 the curvature is -3 and the shift is 1/6 of a step. The amplitude
		// becomes 3 + 1/24.
		double shift = 0.5 * (y0 - y2) / curvature;
		double step = 0.5 * (points.get(best + 1)[0] - points.get(best - 1)[0]);
		peakFrequency += shift * step;
		peakAmplitude = y1 - 0.25 * (y0 - y2) * shift;
	}
}
