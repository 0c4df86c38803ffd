package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.Canvas;

import java.awt.event.MouseEvent;

// Follows the pointer: x, y hold its world position at each move.
public class PointerEventHandler extends Abstract_KeyEventHandler
{
	public double x, y;

	@Override
	public void mouseMoved(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		x = wx;
		y = wy;
		broadcast(this, e);
	}
}
