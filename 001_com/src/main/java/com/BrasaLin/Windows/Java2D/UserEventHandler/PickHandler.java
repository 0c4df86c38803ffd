package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.Canvas;

import java.awt.event.KeyEvent;

// A key press over the canvas picks the point under the pointer: its key, world and pixel position.
// consumed is set when another handler has already consumed the key event.
public class PickHandler extends Abstract_KeyEventHandler
{
	public boolean active = true;
	public boolean consumed;
	public int keyCode;
	public int pixelX, pixelY;
	public double x, y;

	@Override
	public void keyPressed(Canvas canvas, KeyEvent e, double worldX, double worldY)
	{
		if (!active) return;
		keyCode = e.getKeyCode();
		consumed = e.isConsumed();
		x = worldX;
		y = worldY;
		pixelX = canvas.getStyles().toPixelX(worldX);
		pixelY = canvas.getStyles().toPixelY(worldY);
		broadcast(this, e);
	}
}
