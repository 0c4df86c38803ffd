package com.BrasaLin;

import java.awt.Graphics;

// The largest absolute amplitude of each trace of the gather, as points.
public class PointPanel extends EnsemblePlot
{
	@Override
	protected float[] values()
	{
		float[] values = new float[ensemble.traceCount()];
		for (int i = 0; i < values.length; i++)
			values[i] = ensemble.trace(i).data().absoluteMax();
		return values;
	}

	@Override
	protected void plot(Graphics g, int[] x, int[] y)
	{
		for (int i = 0; i < x.length; i++)
			g.fillOval(x[i] - 2, y[i] - 2, 4, 4);
	}
}
