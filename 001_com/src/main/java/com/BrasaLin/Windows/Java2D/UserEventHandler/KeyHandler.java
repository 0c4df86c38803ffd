package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.Canvas;

import java.awt.event.KeyEvent;

// Tells its listeners which key was pressed and the world position of the pointer at that moment.
public class KeyHandler extends Abstract_KeyEventHandler
{
	public int keyCode;
	public double x, y;

	@Override
	public void keyPressed(Canvas canvas, KeyEvent e, double worldX, double worldY)
	{
		keyCode = e.getKeyCode();
		x = worldX;
		y = worldY;
		broadcast(this, e);
	}
}
