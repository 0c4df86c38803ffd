package com.BrasaLin.Math.Filter;

// low-pass gain of 'iterations' smoothing passes with the given cutoff (Hz)
public class SmoothingFilter extends BaseFilter
{
	protected float cutoff = 30.0f;
	protected int iterations = 1;

	public void setCutoff(float cutoff)
	{
		this.cutoff = Math.max(1.0e-3f, cutoff);
		enabled = true;
	}

	public void setIterations(int iterations)
	{
		this.iterations = Math.max(1, iterations);
		enabled = true;
	}

	@Override
	public float apply(float frequency)
	{
		double ratio = frequency / cutoff;
		return (float) Math.pow(1.0 / (1.0 + ratio * ratio), iterations);
	}
}
