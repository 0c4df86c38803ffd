/*
 * A chart layer that plots one channel's samples as a polyline, sample index on the horizontal
 * axis and value on the vertical, and fits the chart ranges to those samples.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;

// One channel of a channel grid: its samples drawn as a line over sample index.
public class ChannelSettings implements Layer
{
	public static final int DEFAULT_LAYER = 0;
	public int channel;
	public Color color = Color.BLACK;
	public float[] samples = new float[0];

	/**
	 * Hidden while there are no samples.
	 */
	@Override public boolean isVisible(int axis) { return samples.length > 0; }
	@Override public int getOffset(int axis) { return 0; }

	@Override
	public void adjustRange(Range_Double range, int axis)
	{
		if (axis == 0)
		{
			range.expandRange(0.0);
			// The horizontal range runs from 0 to the last index but reaches at least 1, so a
			// single sample still gives a range of nonzero width.
			range.expandRange(Math.max(samples.length - 1, 1));
		}
		else
			for (float s : samples)
				range.expandRange(s);
	}

	@Override
	public void adjustRanges(Range_Double xRange, Range_Double yRange, int axis)
	{
		adjustRange(xRange, 0);
		adjustRange(yRange, 1);
	}

	@Override
	public void draw(OtherEvent event, int axis)
	{
		Graphics2D g = event.graphics;
		PlotArea area = event.plotArea;
		g.setColor(color);
		// Each segment joins neighbouring samples, so fewer than two samples draw nothing.
		for (int i = 1; i < samples.length; i++)
			g.drawLine((int)(area.xScale() * (i - 1) + area.xOffset()), (int)(area.yScale() * samples[i - 1] + area.yOffset()),
					(int)(area.xScale() * i + area.xOffset()), (int)(area.yScale() * samples[i] + area.yOffset()));
	}

	@Override public void refresh(OtherEvent event) { }
}
