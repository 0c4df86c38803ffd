package com.BrasaLin.Math.Filter;

public class TrapezoidFilter extends BaseFilter
{
	// trapezoid rises from zero at "startRise" to one at "endRise",
	// stays at one until "startFall" and drops to zero at "endFall"
	protected float startRise = 10.0f;
	protected float endRise = 15.0f;
	protected float startFall = 35.0f;
	protected float endFall = 45.0f;

	// this method sets the corners of the filter
	public void setCorners(float newStartRise,
		                   float newEndRise,
		                   float newStartFall,
		                   float newEidFall)
	{
		// nothing changes unless one or more corners is changed
		float startRiseChange = Math.abs(newStartRise - this.startRise);
		float endRiseChange = Math.abs(newEndRise - this.endRise);
		float startFallChange = Math.abs(newStartFall - this.startFall);
		float endFallChange = Math.abs(newEidFall - this.endFall);
		if (startRiseChange < 1.0e-3f &&
			endRiseChange < 1.0e-3f &&
			startFallChange < 1.0e-3f &&
			endFallChange < 1.0e-3f)
		{
			return;
		}

		// set the corners
		this.startRise = newStartRise;
		this.startRise = Math.max(1.0e-5f, this.startRise);
		this.endRise = newEndRise;
		this.endRise = Math.max(this.startRise + 1.0e-4f, this.endRise);
		this.startFall = newStartFall;
		this.startFall = Math.max(this.endRise + 1.0e-4f, this.startFall);
		this.endFall = newEidFall;
		this.endFall = Math.max(this.startFall + 1.0e-4f, this.endFall);
		this.enabled = true;
	}

	// evaluate the filter gain
	@Override
	public float apply(float value)
	{
		// evaluate based on value
		if (value <= this.startRise)
		{
			return 0.0f;
		}
		else if (value >= this.startRise && value <= this.endRise)
		{
			return (value - this.startRise) / (this.endRise - this.startRise);
		}
		else if (value >= this.endRise && value <= this.startFall)
		{
			return 1.0f;
		}
		else if (value >= this.startFall && value <= this.endFall)
		{
			return (this.endFall - value) / (this.endFall - this.startFall);
		}
		else
		{
			return 0.0f;
		}
	}
}
