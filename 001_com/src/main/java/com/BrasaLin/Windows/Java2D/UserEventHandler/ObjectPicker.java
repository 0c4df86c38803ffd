package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

// Drags a line or box from a pivot point: (x1, y1) - (x2, y2) in world units, its angle in radians;
// Escape cancels. While dragging the box is drawn; keepSelection leaves it drawn after the release.
// pickIndex counts the finished drags.
public class ObjectPicker extends Abstract_KeyEventHandler
{
	public double x1, y1, x2, y2, angle;
	public boolean dragging = false, cancelled = false, keepSelection = true;
	public int pickIndex = 0;

	protected void set(double wx, double wy)
	{
		x2 = wx;
		y2 = wy;
		angle = Math.atan2(wy - y1, wx - x1);
	}

	@Override
	public void mousePressed(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		x1 = wx;
		y1 = wy;
		set(wx, wy);
		dragging = true;
		cancelled = false;
		broadcast(this, e);
	}

	@Override
	public void mouseDragged(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (!dragging)
			return;
		set(wx, wy);
		broadcast(this, e);
	}

	@Override
	public void mouseReleased(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (!dragging)
			return;
		set(wx, wy);
		dragging = false;
		pickIndex++;
		broadcast(this, e);
	}

	@Override
	public void keyPressed(Canvas canvas, KeyEvent e, double wx, double wy)
	{
		if (e.getKeyCode() != KeyEvent.VK_ESCAPE || !dragging)
			return;
		dragging = false;
		cancelled = true;
		broadcast(this, e);
	}

	@Override
	public void paint(Canvas canvas, Graphics2D g)
	{
		if (cancelled || (!dragging && !keepSelection))
			return;
		ChartStyles s = canvas.getStyles();
		int px1 = s.toPixelX(x1), py1 = s.toPixelY(y1), px2 = s.toPixelX(x2), py2 = s.toPixelY(y2);
		g.setColor(Color.red);
		g.drawRect(Math.min(px1, px2), Math.min(py1, py2), Math.abs(px2 - px1), Math.abs(py2 - py1));
		g.drawLine(px1, py1, px2, py2);
	}
}
