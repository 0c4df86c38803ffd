package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.Canvas;

import java.awt.event.MouseEvent;

// Presses a point with one mouse button and drags it: x, y hold where it was pressed, worldX, worldY where it is now.
// Listeners hear each move (broadcast false) and the release (broadcast true).
public class ControlPointHandler extends Abstract_KeyEventHandler
{
	protected int button;
	protected boolean pressed = false;
	public double x, y, worldX, worldY;
	public int pixelX, pixelY, binX, binY, markerTime;
	public boolean broadcast;

	public ControlPointHandler(int button)
	{
		this.button = button;
	}

	protected void update(MouseEvent e, double wx, double wy, boolean released)
	{
		worldX = wx;
		worldY = wy;
		pixelX = e.getX();
		pixelY = e.getY();
		binX = (int) Math.round(wx);
		binY = (int) Math.round(wy);
		markerTime = (int) Math.round(wy);
		broadcast = released;
		broadcast(this, e);
	}

	@Override
	public void mousePressed(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (e.getButton() != button)
			return;
		pressed = true;
		x = wx;
		y = wy;
		update(e, wx, wy, false);
	}

	@Override
	public void mouseDragged(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (pressed)
			update(e, wx, wy, false);
	}

	@Override
	public void mouseReleased(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (!pressed || e.getButton() != button)
			return;
		pressed = false;
		update(e, wx, wy, true);
	}
}
