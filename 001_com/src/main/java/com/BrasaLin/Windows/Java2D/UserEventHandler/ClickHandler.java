package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.Canvas;

import java.awt.event.MouseEvent;

// Tells its listeners where a mouse button (MouseEvent.BUTTON1 ...) was clicked, in pixels and world units.
public class ClickHandler extends Abstract_KeyEventHandler
{
	protected int button;
	public int screenX, screenY;
	public double worldX, worldY;

	public ClickHandler(int button)
	{
		this.button = button;
	}

	@Override
	public void mouseClicked(Canvas canvas, MouseEvent e, double x, double y)
	{
		if (e.getButton() != button) return;
		screenX = e.getX();
		screenY = e.getY();
		worldX = x;
		worldY = y;
		broadcast(this, e);
	}
}
