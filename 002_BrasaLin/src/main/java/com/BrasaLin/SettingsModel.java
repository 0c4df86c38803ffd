package com.BrasaLin;

import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;

// The scale bar of a map: a bar of a round length in world units, drawn while active.
public class SettingsModel implements Layer
{
	public boolean active = true;

	@Override public boolean isVisible(int axis) { return active; }
	@Override public int getOffset(int axis) { return 0; }
	@Override public void adjustRange(Range_Double range, int axis) { }
	@Override public void adjustRanges(Range_Double xRange, Range_Double yRange, int axis) { }

	// the largest power of ten in world units that fits in the pixels
	public static double barLength(double pixels, double scale)
	{
		return Math.pow(10, Math.floor(Math.log10(Math.max(pixels / Math.abs(scale), 1.0e-9))));
	}

	@Override
	public void draw(OtherEvent event, int axis)
	{
		Graphics2D g = event.graphics;
		double length = barLength(100, event.plotArea.xScale());
		int pixels = (int)(length * Math.abs(event.plotArea.xScale()));
		g.setColor(Color.BLACK);
		g.fillRect(10, 10, pixels, 4);
		g.drawString(Double.toString(length), 10, 28);
	}

	@Override public void refresh(OtherEvent event) { }
}
