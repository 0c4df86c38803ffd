/*
 * start resets every flag, reads x and y from the given table's header columns of trace 0, and
 * sets active only when both are found. While active, a left press begins a move, drags update the
 * position, and the release marks it completed. Each of these steps broadcasts the handler. paint
 * draws a red circle and cross at the current position whenever active.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

// Moves the location of an ensemble's shot or receiver: start takes it from the headers (active when found),
// a press and drag moves it (ready while the button is down), the release ends the move (completed).
public class PointHandler extends Abstract_KeyEventHandler
{
	public boolean active = false, ready = false, completed = false;
	public double worldX, worldY;

	public void start(Ensemble ensemble, String table)
	{
		// Clearing first means a failed start leaves the handler inactive and drops any earlier
		// completed move.
		active = ready = completed = false;
		if (ensemble == null || ensemble.traceCount() < 1)
			return;
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int cx = d.getEntryIndex_ReturnInvalid(table, Tools_Ensemble.XColumn);
		int cy = d.getEntryIndex_ReturnInvalid(table, Tools_Ensemble.YColumn);
		if (cx < 0 || cy < 0)
			return;
		// Only trace 0 is read; its position stands for the whole ensemble.
		worldX = ensemble.trace(0).header().getDouble(cx);
		worldY = ensemble.trace(0).header().getDouble(cy);
		active = true;
	}

	@Override
	public void mousePressed(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (!active || e.getButton() != MouseEvent.BUTTON1)
			return;
		ready = true;
		completed = false;
		worldX = wx;
		worldY = wy;
		broadcast(this, e);
	}

	@Override
	public void mouseDragged(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		// Drag and release test only ready, not the button, so any release ends a move begun with
		// the left button.
		if (!ready)
			return;
		worldX = wx;
		worldY = wy;
		broadcast(this, e);
	}

	@Override
	public void mouseReleased(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (!ready)
			return;
		ready = false;
		completed = true;
		worldX = wx;
		worldY = wy;
		broadcast(this, e);
	}

	@Override
	public void paint(Canvas canvas, Graphics2D g)
	{
		if (!active)
			return;
		ChartStyles s = canvas.getStyles();
		int px = s.toPixelX(worldX), py = s.toPixelY(worldY);
		g.setColor(Color.red);
		// A 12 px circle with cross arms reaching 8 px each side of the position.
		g.drawOval(px - 6, py - 6, 12, 12);
		g.drawLine(px - 8, py, px + 8, py);
		g.drawLine(px, py - 8, px, py + 8);
	}
}
