package com.BrasaLin.Math.Filter;

import com.SoldeBex.FFT.FFT_1D_Wrapper;

// filters a trace in the frequency domain with the gain of its designer (frequency in Hz), applied 'order' times
public class RecursiveFilter
{
	protected BaseFilter designer = null, taper = null;
	protected int order = 1;
	protected float sampleInterval = 4.0f;

	public void setDesigner(BaseFilter designer)
	{
		this.designer = designer;
	}

	public void setDesign(BaseFilter designer)
	{
		setDesigner(designer);
	}

	// a second gain multiplied into the designer's
	public void setTaper(BaseFilter taper)
	{
		this.taper = taper;
	}

	public void setOrder(int order)
	{
		this.order = Math.max(1, order);
	}

	// sample interval in ms
	public void setSampleInterval(float sampleInterval)
	{
		this.sampleInterval = sampleInterval;
	}

	public float gain(float frequency)
	{
		float gain = (designer == null ? 1.0f : designer.apply(frequency)) * (taper == null ? 1.0f : taper.apply(frequency));
		return (float) Math.pow(Math.max(0.0f, gain), order);
	}

	public void apply(float[] values, int count)
	{
		int length = FFT_1D_Wrapper.paddedLength(count);
		double[] re = new double[length], im = new double[length];
		for (int n = 0; n < count; n++)
			re[n] = values[n];
		FFT_1D_Wrapper.transform(re, im, false);
		double increment = 1000.0 / (sampleInterval * length);
		for (int k = 0; k <= length / 2; k++)
		{
			float gain = gain((float) (k * increment));
			re[k] *= gain;
			im[k] *= gain;
			if (k > 0 && k < length - k)
			{
				re[length - k] *= gain;
				im[length - k] *= gain;
			}
		}
		FFT_1D_Wrapper.transform(re, im, true);
		for (int n = 0; n < count; n++)
			values[n] = (float) re[n];
	}

	public void filter(float[] values, int count)
	{
		apply(values, count);
	}
}
