package com.BrasaLin;

// A sampled axis (start, step, count) and the project's velocity model read on it: a velocity axis between two
// values, or the velocities at a map point at the axis' depths.
public class ControlFlags2
{
	protected final VelocityModel model;
	protected float start = 0f, step = 1f;
	protected int count = 0;

	public ControlFlags2(VelocityModel model)
	{
		this.model = model;
	}

	public void setSampling(float start, float step, int count)
	{
		this.start = start;
		this.step = step;
		this.count = Math.max(count, 0);
	}

	// count values from first to last
	public float[] getVelocities(double first, double last)
	{
		float[] values = new float[count];
		for (int i = 0; i < count; i++)
			values[i] = (float)(count > 1 ? first + (last - first) * i / (count - 1) : first);
		return values;
	}

	// the velocities at the map point at depths start + i * step
	public float[] traceAt(double x, double y)
	{
		float[] values = new float[count];
		for (int i = 0; i < count; i++)
			values[i] = model.getVelocity(x, y, start + i * step);
		return values;
	}
}
