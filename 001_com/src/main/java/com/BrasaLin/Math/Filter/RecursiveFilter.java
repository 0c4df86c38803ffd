package com.BrasaLin.Math.Filter;

import com.SoldeBex.FFT.FFT_1D_Wrapper;

// filters a trace with an operator of 'order' samples made from the gain of its designer (frequency in Hz)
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
		return Math.max(0.0f, gain);
	}

	// the operator is the inverse transform of the gain, cut to 'order' samples around its centre
	public void apply(float[] values, int count)
	{
		int half = order / 2;
		int length = FFT_1D_Wrapper.paddedLength(count + half + 1);
		double[] re = new double[length], im = new double[length], operator = new double[length], imaginary = new double[length];
		double increment = 1000.0 / (sampleInterval * length);
		for (int k = 0; k <= length / 2; k++)
			operator[k] = operator[(length - k) % length] = gain((float) (k * increment));
		FFT_1D_Wrapper.transform(operator, imaginary, true);
		for (int n = 0; n < length; n++)
		{
			if (Math.min(n, length - n) > half)
				operator[n] = 0;
			imaginary[n] = 0;
		}
		FFT_1D_Wrapper.transform(operator, imaginary, false);
		for (int n = 0; n < count; n++)
			re[n] = values[n];
		FFT_1D_Wrapper.transform(re, im, false);
		for (int k = 0; k < length; k++)
		{
			re[k] *= operator[k];
			im[k] *= operator[k];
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
