package com.BrasaLin;

import java.awt.Graphics2D;

// A paint event of a chart view: where to draw, with which mapping, and in which pass (0: layers, 1: tools on top).
public class OtherEvent
{
	public Graphics2D graphics;
	public PlotArea plotArea;
	public GraphContext context;
	public int pass;

	public OtherEvent(Graphics2D graphics, PlotArea plotArea, GraphContext context, int pass)
	{
		this.graphics = graphics;
		this.plotArea = plotArea;
		this.context = context;
		this.pass = pass;
	}
}
