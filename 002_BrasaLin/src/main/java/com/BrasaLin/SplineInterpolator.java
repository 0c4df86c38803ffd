package com.BrasaLin;

// A trace's samples as a smooth function of time (cubic interpolation between samples, Catmull-Rom),
// with the trace's source-receiver offset kept alongside; maxCoord: the time of its last sample.
public class SplineInterpolator
{
	protected float[] samples = new float[0];
	protected float first = 0f, interval = 1f;
	protected double offset = 0.0;
	public float maxCoord = 0f;

	public void setSamples(float[] samples, float firstCoord, float interval)
	{
		this.samples = samples.clone();
		first = firstCoord;
		this.interval = interval;
		maxCoord = first + interval * (samples.length - 1);
	}

	public void setOffset(double offset) { this.offset = offset; }
	public double getOffset() { return offset; }

	protected float sample(int i) { return samples[Math.max(0, Math.min(samples.length - 1, i))]; }

	public float valueAt(float t)
	{
		if (samples.length == 0)
			return 0f;
		float x = (t - first) / interval;
		int i = (int)Math.floor(x);
		float u = x - i, p0 = sample(i - 1), p1 = sample(i), p2 = sample(i + 1), p3 = sample(i + 2);
		return 0.5f * (2 * p1 + (p2 - p0) * u + (2 * p0 - 5 * p1 + 4 * p2 - p3) * u * u + (3 * p1 - p0 - 3 * p2 + p3) * u * u * u);
	}
}
