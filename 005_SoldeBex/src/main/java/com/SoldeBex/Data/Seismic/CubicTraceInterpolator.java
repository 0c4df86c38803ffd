/*
 * Resamples a trace by Catmull-Rom cubic interpolation. prepareInput copies the samples, first
 * coordinate and interval into a reusable buffer, and interpolate then reads values at any
 * coordinate, singly or onto a regular output grid. The buffer only grows, so count, not its
 * length, marks the valid samples.
 */
package com.SoldeBex.Data.Seismic;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.EnsembleTrace;

public class CubicTraceInterpolator implements ITraceInterpolator
{
	protected float[] samples = new float[0];
	protected int count;
	protected float firstSampleCoord;
	protected float sampleInterval;

	@Override
	public void prepareInput(float[] data, float firstSampleCoord, float sampleInterval)
	{
		// Samples past count that were left from earlier input are never read, because sample
		// clamps to count - 1.
		if (samples.length < data.length) samples = new float[data.length];
		System.arraycopy(data, 0, samples, 0, data.length);
		count = data.length;
		this.firstSampleCoord = firstSampleCoord;
		this.sampleInterval = sampleInterval;
	}

	public void prepareInput(EnsembleTrace trace)
	{
		FloatArrayWrapper data = trace.data();
		if (samples.length < data.length()) samples = new float[data.length()];
		data.copyToArray(samples);
		count = data.length();
		firstSampleCoord = (float) data.getFirstSampleCoord_WithShifts();
		sampleInterval = (float) data.getSampleInterval();
	}

	@Override
	public boolean inputValid()
	{
		// Needs two samples to span an interval and a positive interval for the coordinate mapping
		// in interpolate.
		return count >= 2 && sampleInterval > 0;
	}

	protected float sample(int index)
	{
		// Clamping repeats the edge sample for the neighbours before the first and after the last
		// sample.
		return samples[Math.max(0, Math.min(count - 1, index))];
	}

	// Catmull-Rom cubic through the four samples around the coordinate; zero outside the trace
	@Override
	public float interpolate(float sampleCoord)
	{
		float x = (sampleCoord - firstSampleCoord) / sampleInterval;
		// The negated test also rejects NaN. With first coordinate 0 and interval 4, coordinate 10
		// gives x 2.5, so i is 2 and f is 0.5, blending samples 1 through 4.
		if (!(x >= 0) || x > count - 1) return 0.0f;
		int i = (int) x;
		float f = x - i;
		float p0 = sample(i - 1), p1 = sample(i), p2 = sample(i + 1), p3 = sample(i + 2);
		return 0.5f * (2 * p1 + (p2 - p0) * f + (2 * p0 - 5 * p1 + 4 * p2 - p3) * f * f + (3 * (p1 - p2) + p3 - p0) * f * f * f);
	}

	@Override
	public void interpolate(float[] output, float firstSampleCoord, float sampleInterval)
	{
		for (int i = 0; i < output.length; i++) output[i] = interpolate(firstSampleCoord + i * sampleInterval);
	}
}
