package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionState;

public class NmoStacker
{
	protected float[] samples;			// output trace data
	protected float startValue;			// time or depth of the first output sample
	protected float step;				// time or depth step
	public double offset;
	public double maxTime;
	
	public float getStep(){ return step; }
	public float getStartValue(){ return startValue; }
	public float[] getSamples(){ return samples; }
	
	public void configure(int sampleCount, float startValue, float step)
		throws Exception
	{
		try
		{
			sampleCount = Math.max(10, sampleCount);
			samples = new float[sampleCount];
			this.startValue = startValue;
			this.step = Math.max(0.1f, step);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
		
	}
	
	public void applyMoveout(
			float velocity, 				// moveout velocity
			float[] data, 					// values of the input trace
			float shift,					// coordinate of the first input sample
			float sampleInterval,			// the sampling interval of the input data
			float spread, 					// offset of the input trace
			float velocityVariationPct	// velocity variation percent
		)
		throws Exception
	{
		boolean guard = ExecutionGuard.proceed();
		try
		{
			double m = 1.0 + 0.01 * velocityVariationPct;
			double b = Math.sqrt(m * m - 1.0);
			double codeA = 1000.0 * spread / (velocity * b);
			double codeB = (1E6) * (spread * spread) / (velocity * velocity);
			offset = codeA;
			maxTime = Math.sqrt(codeA * codeA + codeB);
			double inverseInterval = 1.0 / sampleInterval;
			int dataLen = data.length;
			int dataLen1 = dataLen - 2;
			float tNmo = startValue;
			for(int i = 0; i < samples.length; i++)
			{
				samples[i] = 0;
				double t = Math.sqrt(tNmo * tNmo + codeB);
				if(!guard)
					break;
				// only samples at or beyond maxTime are interpolated from the input
				if(t >= maxTime)
				{
					double index = (t - shift) * inverseInterval;
					int n1 = (int)index;
					if((n1 >= 0) && (n1 <= dataLen1))
					{
						double frac = index - n1;
						double v = (1 - frac) * data[n1] + frac * data[n1 + 1];
						samples[i] = (float)v;
					}
				}
				tNmo += step;
				if(!guard)
					break;
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
		if(RefractionState.current() == null)
			return;
		ExecutionGuard.update(!guard);
	}
}
