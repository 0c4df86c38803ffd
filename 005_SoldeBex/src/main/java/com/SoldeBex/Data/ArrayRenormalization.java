/*
 * Rescales sample arrays in place by whole-array RMS normalisation, sliding-window gain,
 * logarithmic compression or one-sided window gain, and estimates a noise ratio. The window
 * methods share one scheme: prefixSquares builds running sums of squares once, windowRms then
 * reads any window's RMS in constant time, and a term proportional to the array's RMS steadies
 * each divisor.
 */
package com.SoldeBex.Data;

import java.util.Arrays;

public class ArrayRenormalization
{
	public enum AgcMethod { Center, Bottom }

	/**
	 * Zero for an empty array.
	 */
	protected static double traceRms(float[] data)
	{
		double sum = 0.0;
		for (float value : data)
			sum += value * value;
		return data.length == 0 ? 0.0 : Math.sqrt(sum / data.length);
	}

	// rms of data[from, to) clipped to the array; prefix holds running sums of squares
	protected static double windowRms(double[] prefix, int from, int to)
	{
		from = Math.max(0, from);
		to = Math.min(prefix.length - 1, to);
		return to > from ? Math.sqrt(Math.max(0.0, prefix[to] - prefix[from]) / (to - from)) : 0.0;
	}

	/**
	 * prefix[k] is the sum of squares of the first k samples, so prefix is one slot longer than
	 * data.
	 */
	protected static double[] prefixSquares(float[] data)
	{
		double[] prefix = new double[data.length + 1];
		for (int i = 0; i < data.length; i++)
			prefix[i + 1] = prefix[i] + data[i] * data[i];
		return prefix;
	}

	public void rms(float[] data)
	{
		double rms = traceRms(data);
		if (rms > 0.0)
			for (int i = 0; i < data.length; i++)
				data[i] = (float) (data[i] / rms);
	}

	public void applyAGC(float[] data, float target, int window, AgcMethod method)
	{
		double[] prefix = prefixSquares(data);
		double floor = 0.01 * target * traceRms(data);
		window = Math.max(1, window);
		for (int i = 0; i < data.length; i++)
		{
			// Center starts half a window back, Bottom ends at i: with window 5, Center uses
			// samples i-2 to i+2 and Bottom uses i-4 to i.
			int from = method == AgcMethod.Center ? i - window / 2 : i - window + 1;
			// The floor, one percent of target times the whole-array RMS, is added to every window
			// RMS so quiet windows are not blown up; an all-zero array gives divisor 0 and zeros
			// out.
			double divisor = windowRms(prefix, from, from + window) + floor;
			data[i] = divisor > 0.0 ? (float) (data[i] / divisor) : 0.0f;
		}
	}

	public void applyLogAmp(float[] data, double target, int window)
	{
		double[] prefix = prefixSquares(data);
		double floor = target * traceRms(data);
		window = Math.max(1, window);
		for (int i = 0; i < data.length; i++)
		{
			// The divisor is the larger of the window RMS and target times the whole-array RMS;
			// the output is sign(x) times ln(1 + |x| / divisor).
			double divisor = Math.max(windowRms(prefix, i - window / 2, i - window / 2 + window), floor);
			data[i] = divisor > 0.0 ? (float) (Math.signum(data[i]) * Math.log1p(Math.abs(data[i]) / divisor)) : 0.0f;
		}
	}

	public void applyPrePost(float[] data, float factor, int window, boolean post, boolean reverse)
	{
		// reverse only flips post: post divides by the RMS of the window starting at i, otherwise
		// by the window ending at i.
		if (reverse)
			post = !post;
		double[] prefix = prefixSquares(data);
		double floor = factor * traceRms(data);
		window = Math.max(1, window);
		for (int i = 0; i < data.length; i++)
		{
			double divisor = (post ? windowRms(prefix, i, i + window) : windowRms(prefix, i - window + 1, i + 1)) + floor;
			data[i] = divisor > 0.0 ? (float) (data[i] / divisor) : 0.0f;
		}
	}

	public float computeNoiseLevel(float[] data, int window)
	{
		window = Math.max(1, window);
		double[] prefix = prefixSquares(data);
		// Blocks of window samples, the last one possibly shorter: 10 samples with window 4 give
		// blocks of 4, 4 and 2.
		int count = (data.length + window - 1) / window;
		double[] levels = new double[count];
		for (int w = 0; w < count; w++)
			levels[w] = windowRms(prefix, w * window, w * window + window);
		Arrays.sort(levels);
		if (count == 0 || levels[count - 1] <= 0.0)
			return 1.0f;
		// Median block RMS over the largest one; 1 when there are no samples or every block is
		// zero.
		return (float) (levels[count / 2] / levels[count - 1]);
	}
}
