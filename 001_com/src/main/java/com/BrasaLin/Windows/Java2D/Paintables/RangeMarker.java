package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Refraction.Uphole.RefractionPlot;
import com.BrasaLin.Refraction.Uphole.RefractionTrace;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;

// A named box (x1, y1) - (x2, y2) on an uphole plot with the number of the plot's traces inside it; drawn on the
// travel-time view (mode even) and the depth view (mode odd) of the plot.
public class RangeMarker implements Drawable
{
	protected String name;
	protected double x1, y1, x2, y2;
	protected int order;
	protected int count = 0;

	public RangeMarker(String name, double x1, double y1, double x2, double y2, int order)
	{
		this.name = name == null ? "" : name;
		this.x1 = Math.min(x1, x2);
		this.x2 = Math.max(x1, x2);
		this.y1 = Math.min(y1, y2);
		this.y2 = Math.max(y1, y2);
		this.order = order;
	}

	// Counts the traces of the plot whose location lies in the box.
	public void setPlot(RefractionPlot plot)
	{
		count = 0;
		for (RefractionTrace trace : plot.traces)
			if (trace.x >= x1 && trace.x <= x2 && trace.y >= y1 && trace.y <= y2)
				count++;
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return order; }
	@Override public void drawOverlay(DrawContext context) { }
	@Override public void expandValueRange(Range_Double range, int mode) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		if (context.drawPass != 1)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		int px1 = s.toPixelX(x1), px2 = s.toPixelX(x2), py1 = s.toPixelY(y1), py2 = s.toPixelY(y2);
		g.setColor(Color.darkGray);
		g.drawRect(Math.min(px1, px2), Math.min(py1, py2), Math.abs(px2 - px1), Math.abs(py2 - py1));
		g.drawString(name + " " + count, Math.min(px1, px2) + 3, Math.min(py1, py2) + 12);
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		rangeX.expandRange(x1);
		rangeX.expandRange(x2);
		rangeY.expandRange(y1);
		rangeY.expandRange(y2);
	}
}
