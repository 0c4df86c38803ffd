package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.Canvas;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

// Base of the mouse and key handlers a Canvas hands its events to, with the world position under the pointer.
// A handler tells its listeners (addListener) what happened by broadcasting itself.
public abstract class Abstract_KeyEventHandler extends GenericObjectListener
{
	public boolean enabled = true;

	public void mousePressed(Canvas canvas, MouseEvent e, double worldX, double worldY) { }
	public void mouseReleased(Canvas canvas, MouseEvent e, double worldX, double worldY) { }
	public void mouseClicked(Canvas canvas, MouseEvent e, double worldX, double worldY) { }
	public void mouseDragged(Canvas canvas, MouseEvent e, double worldX, double worldY) { }
	public void mouseMoved(Canvas canvas, MouseEvent e, double worldX, double worldY) { }
	public void keyPressed(Canvas canvas, KeyEvent e, double worldX, double worldY) { }

	// Paints what the handler shows while it works (a rubber band, a marker) over the canvas.
	public void paint(Canvas canvas, Graphics2D g) { }
}
