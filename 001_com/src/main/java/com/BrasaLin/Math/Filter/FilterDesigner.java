/*
 * Band-pass gain, the product of first-order low-pass and high-pass magnitudes; each setter clamps
 * its corner and sets enabled.
 */
package com.BrasaLin.Math.Filter;

// band-pass gain: a high-pass corner below and a low-pass corner above (Hz)
public class FilterDesigner extends BaseFilter
{
	protected float lowPass = 60.0f, highPass = 5.0f;

	public void setLowPassFrequency(float frequency)
	{
		lowPass = Math.max(1.0e-3f, frequency);
		enabled = true;
	}

	public void setHighPassFrequency(float frequency)
	{
		highPass = Math.max(0.0f, frequency);
		enabled = true;
	}

	@Override
	public float apply(float frequency)
	{
		double low = 1.0 / Math.sqrt(1.0 + Math.pow(frequency / lowPass, 2));
		// At zero or negative frequency the high-pass factor is 0, or 1 when its corner is 0,
		// which avoids dividing by zero.
		double high = frequency <= 0 ? (highPass > 0 ? 0.0 : 1.0) : 1.0 / Math.sqrt(1.0 + Math.pow(highPass / frequency, 2));
		return (float) (low * high);
	}
}
