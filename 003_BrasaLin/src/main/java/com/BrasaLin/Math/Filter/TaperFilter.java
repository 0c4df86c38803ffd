package com.BrasaLin.Math.Filter;

// high-cut taper: full gain well below the cutoff (Hz), falling off above it the faster the higher the rate
public class TaperFilter extends BaseFilter
{
	protected float cutoff = 60.0f;
	protected float rate = 2.0f;

	public void setCutoff(float cutoff)
	{
		this.cutoff = Math.max(1.0e-3f, cutoff);
		enabled = true;
	}

	public void setRate(float rate)
	{
		this.rate = Math.max(1.0e-3f, rate);
		enabled = true;
	}

	@Override
	public float apply(float frequency)
	{
		return (float) (1.0 / (1.0 + Math.pow(Math.abs(frequency) / cutoff, 2.0 * rate)));
	}
}
