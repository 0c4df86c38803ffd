/*
 * A chart layer that adds nothing to the ranges and draws a frame around the current clip area,
 * plus a vertical and a horizontal line through the world origin, which the plot area's offsets
 * place.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;

// The frame and the zero lines of a chart view.
public class ChartLayer implements Layer
{
	public Color color = Color.LIGHT_GRAY;
	public boolean visible = true;

	@Override public boolean isVisible(int axis) { return visible; }
	@Override public int getOffset(int axis) { return 0; }
	@Override public void adjustRange(Range_Double range, int axis) { }
	@Override public void adjustRanges(Range_Double xRange, Range_Double yRange, int axis) { }

	@Override
	public void draw(OtherEvent event, int axis)
	{
		Graphics2D g = event.graphics;
		java.awt.Rectangle bounds = g.getClipBounds();
		// Without a clip there is no area to frame, so nothing is drawn.
		if (bounds == null)
			return;
		g.setColor(color);
		// Width and height less one keep the right and bottom edges inside the clip.
		g.drawRect(bounds.x, bounds.y, bounds.width - 1, bounds.height - 1);
		int x0 = (int)event.plotArea.xOffset(), y0 = (int)event.plotArea.yOffset();
		g.drawLine(x0, bounds.y, x0, bounds.y + bounds.height);
		g.drawLine(bounds.x, y0, bounds.x + bounds.width, y0);
	}

	@Override public void refresh(OtherEvent event) { }
}
