package com.BrasaLin;

// A chart view that tells the world area it shows.
public class PlotCanvas extends ChartView
{
	public Bounds visibleBounds()
	{
		return new Bounds(this, plotArea.screenToWorldX(0), plotArea.screenToWorldY(0),
				plotArea.screenToWorldX(getWidth()), plotArea.screenToWorldY(getHeight()));
	}
}
