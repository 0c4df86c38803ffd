/*
 * Draws a grey 5-pixel square at each gather location of the manager in draw pass 0. Unless the
 * selected location is (0, 0), it also draws a red 10-pixel outline around that location.
 * expandRanges widens the axes to every gather so the view fits them all; a null manager draws
 * nothing and adds no range.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.SoldeBex.Data.Seismic.CmpGather;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;

// The locations of the CMP gathers of a manager on a map; the gather selected last is marked red.
public class CmpGatherPaintable implements Drawable
{
	protected SparseCmpGatherManager manager;

	public CmpGatherPaintable(SparseCmpGatherManager manager)
	{
		this.manager = manager;
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return 0; }
	@Override public void drawOverlay(DrawContext context) { }
	@Override public void expandValueRange(Range_Double range, int mode) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		// Only pass 0 draws; the -2 offset with a 5-pixel size centres each square on its pixel.
		if (context.drawPass != 0 || manager == null) return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		g.setColor(Color.gray);
		for (CmpGather gather : manager.getGathers()) g.fillRect(s.toPixelX(gather.X) - 2, s.toPixelY(gather.Y) - 2, 5, 5);
		// (0, 0) is read as no selection, so a selected gather exactly at the origin gets its grey
		// square but no red outline.
		if (manager.selectedX == 0 && manager.selectedY == 0) return;
		g.setColor(Color.red);
		g.drawRect(s.toPixelX(manager.selectedX) - 5, s.toPixelY(manager.selectedY) - 5, 10, 10);
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		if (manager == null) return;
		for (CmpGather gather : manager.getGathers())
		{
			rangeX.expandRange(gather.X);
			rangeY.expandRange(gather.Y);
		}
	}
}
