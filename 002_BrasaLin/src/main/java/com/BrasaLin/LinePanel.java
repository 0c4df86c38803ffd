package com.BrasaLin;

import java.awt.Graphics;

// The mean of the gather's traces, sample by sample (its stack), as a line.
public class LinePanel extends EnsemblePlot
{
	@Override
	protected float[] values()
	{
		int length = 0;
		for (int i = 0; i < ensemble.traceCount(); i++)
			length = Math.max(length, ensemble.trace(i).data().length());
		float[] values = new float[length];
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			float[] samples = ensemble.trace(i).data().array();
			for (int s = 0; s < samples.length; s++)
				values[s] += samples[s] / ensemble.traceCount();
		}
		return values;
	}

	@Override
	protected void plot(Graphics g, int[] x, int[] y)
	{
		g.drawPolyline(x, y, x.length);
	}
}
