/*
 * Draws, only while enabled and only in pass 1, a straight line between two world points converted
 * to pixels. When visible is also set, 6-pixel dots mark both ends. It adds nothing to the axis
 * ranges, so the line does not widen the view and may lie partly outside it.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;

// A reference line from (xMin, yMin) to (xMax, yMax), drawn when enabled, with its end points marked when visible.
public class ReferenceLineLayer implements Drawable
{
	public boolean enabled = false, visible = false;
	public double xMin, yMin, xMax, yMax;
	public Color color = Color.gray;

	@Override public boolean needsRedraw(int mode) { return false; }
	/**
	 * Draw order equals the mode passed in.
	 */
	@Override public int getDrawOrder(int mode) { return mode; }
	@Override public void drawOverlay(DrawContext context) { }
	@Override public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode) { }
	@Override public void expandValueRange(Range_Double range, int mode) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		if (!enabled || context.drawPass != 1)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		int x0 = s.toPixelX(xMin), y0 = s.toPixelY(yMin), x1 = s.toPixelX(xMax), y1 = s.toPixelY(yMax);
		g.setColor(color);
		// The end points need no ordering; either may be the smaller.
		g.drawLine(x0, y0, x1, y1);
		if (visible)
		{
			g.fillOval(x0 - 3, y0 - 3, 6, 6);
			g.fillOval(x1 - 3, y1 - 3, 6, 6);
		}
	}
}
