/*
 * A layer that draws only a frame in its color around the view's clip area while enabled, and
 * leaves offsets and ranges untouched.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

// Marks a view as switched on: a frame around it while enabled.
public class ToggleLayer implements Layer
{
	public boolean enabled = false;
	public Color color = Color.ORANGE;

	@Override public boolean isVisible(int axis) { return enabled; }
	@Override public int getOffset(int axis) { return 0; }
	@Override public void adjustRange(Range_Double range, int axis) { }
	@Override public void adjustRanges(Range_Double xRange, Range_Double yRange, int axis) { }

	@Override
	public void draw(OtherEvent event, int axis)
	{
		Graphics2D g = event.graphics;
		Rectangle bounds = g.getClipBounds();
		if (bounds == null)
			return;
		g.setColor(color);
		// The frame is inset by one pixel: a clip of 0,0,100,50 gives a frame from 1,1 to 98,48,
		// which leaves a one-pixel margin inside the area.
		g.drawRect(bounds.x + 1, bounds.y + 1, bounds.width - 3, bounds.height - 3);
	}

	@Override public void refresh(OtherEvent event) { }
}
