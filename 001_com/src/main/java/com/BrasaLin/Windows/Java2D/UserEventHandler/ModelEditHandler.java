package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

// Edits an interactive model with the mouse: a left click picks a point (pickX, pickY, pickZ 1 = set, pickState
// true) and adds it to the outline (xValues, yValues, count); a right click picks a point to clear (pickZ 0,
// pickState false). A double click or Enter finishes the outline (ready); lastX, lastY follow the pointer.
public class ModelEditHandler extends Abstract_KeyEventHandler
{
	protected static final int capacity = 1000;
	public Object model;
	public boolean active = false, ready = false, pickState = false;
	public double pickX, pickY, pickZ, lastX, lastY;
	public double[] xValues = new double[capacity], yValues = new double[capacity];
	public int count = 0;

	@Override
	public void mouseClicked(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (!active)
			return;
		if (ready)
		{
			ready = false;
			count = 0;
		}
		pickX = wx;
		pickY = wy;
		pickState = e.getButton() == MouseEvent.BUTTON1;
		pickZ = pickState ? 1 : 0;
		if (e.getClickCount() >= 2)
		{
			ready = true;
			broadcast(this, e);
			return;
		}
		if (pickState && count < capacity)
		{
			xValues[count] = wx;
			yValues[count] = wy;
			count++;
		}
		broadcast(this, e);
	}

	@Override
	public void mouseMoved(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		lastX = wx;
		lastY = wy;
	}

	@Override
	public void keyPressed(Canvas canvas, KeyEvent e, double wx, double wy)
	{
		if (!active || e.getKeyCode() != KeyEvent.VK_ENTER)
			return;
		ready = true;
		broadcast(this, e);
	}

	@Override
	public void paint(Canvas canvas, Graphics2D g)
	{
		if (!active || count < 1 || ready)
			return;
		ChartStyles s = canvas.getStyles();
		g.setColor(Color.orange);
		for (int i = 1; i < count; i++)
			g.drawLine(s.toPixelX(xValues[i - 1]), s.toPixelY(yValues[i - 1]), s.toPixelX(xValues[i]), s.toPixelY(yValues[i]));
		g.drawLine(s.toPixelX(xValues[count - 1]), s.toPixelY(yValues[count - 1]), s.toPixelX(lastX), s.toPixelY(lastY));
	}
}
