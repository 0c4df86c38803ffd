/*
 * Selects a point by clicking near it and, when connected, records a distance from that point.
 * mouseClicked asks nearest for the paintable row closest to the click. nearest drops that row
 * when it lies more than tolerance pixels from the click on screen. The chosen point is kept in
 * world units and turned into pixels only in paint, which draws a 10-pixel red square there and,
 * when an offset is set, a line to the click that set it.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

// Selects the point of the paintable nearest to a click (index, -1 when none within a few pixels).
// When connected, a second click picks an offset: the distance from the selected point (offset, else -1).
public class ShotHandler extends Abstract_KeyEventHandler
{
	/**
	 * Radius in pixels, compared squared: a point 6 px across and 8 px down is exactly 10 px away
	 * and is still accepted.
	 */
	protected static final int tolerance = 10;
	protected Canvas canvas;
	public LinePlot paintable;
	public boolean connected = false;
	public int index = -1;
	public int offset = -1;
	protected double selectedX, selectedY, clickX, clickY;

	public ShotHandler(Canvas canvas)
	{
		this.canvas = canvas;
	}

	/**
	 * Returns -1 when there is no paintable or table, when the paintable finds no row, or when the
	 * nearest row is too far away on screen.
	 */
	protected int nearest(double wx, double wy)
	{
		if (paintable == null || paintable.getTable() == null)
			return -1;
		int row = paintable.nearestPoint(wx, wy);
		if (row < 0)
			return -1;
		double[] p = paintable.point(row);
		ChartStyles s = canvas.getStyles();
		double dx = s.toPixelX(p[0]) - s.toPixelX(wx), dy = s.toPixelY(p[1]) - s.toPixelY(wy);
		return dx * dx + dy * dy <= tolerance * tolerance ? row : -1;
	}

	@Override
	public void mouseClicked(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		clickX = wx;
		clickY = wy;
		int row = nearest(wx, wy);
		if (connected && index >= 0 && row < 0)
		{
			// The offset is the rounded straight-line distance in world units, not pixels:
			// selected (0, 0) and click (3, 4) give 5. The selected index is kept, so the square
			// stays.
			offset = (int) Math.round(Math.hypot(wx - selectedX, wy - selectedY));
			broadcast(this, e);
			return;
		}
		// Reached on a hit, or on a miss when not connected or nothing is selected; a miss sets
		// index to -1, which drops the selection.
		index = row;
		offset = -1;
		if (row >= 0)
		{
			double[] p = paintable.point(row);
			selectedX = p[0];
			selectedY = p[1];
		}
		broadcast(this, e);
	}

	@Override
	public void paint(Canvas canvas, Graphics2D g)
	{
		if (index < 0)
			return;
		ChartStyles s = canvas.getStyles();
		// The world coordinates are converted here on every paint, so the marker uses the styles'
		// current mapping.
		int px = s.toPixelX(selectedX), py = s.toPixelY(selectedY);
		g.setColor(Color.red);
		g.drawRect(px - 5, py - 5, 10, 10);
		// Only when connected and a second click has set an offset.
		if (connected && offset >= 0)
			g.drawLine(px, py, s.toPixelX(clickX), s.toPixelY(clickY));
	}
}
