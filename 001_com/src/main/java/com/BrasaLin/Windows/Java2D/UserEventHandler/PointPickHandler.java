/*
 * Vertices are kept as {x, y} arrays in points, with drawing, closed and cancelled as the state. A
 * left click while idle clears the old vertices and starts a new polygon. finish sets the flags
 * before notifying, so listeners read the final state. With broadcast false, state still changes
 * but no listener is told. paint draws only while drawing.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

// Picks the vertices of a polygon: each left click adds one, a double click (or Enter) closes it, Escape or a right
// click cancels. Listeners hear each vertex (drawing) and the end (closed and completed, or cancelled).
public class PointPickHandler extends Abstract_KeyEventHandler
{
	protected ArrayList<double[]> points = new ArrayList<double[]>();
	public boolean drawing = false, closed = false, cancelled = false;
	/**
	 * Gates every notification through notifyListeners.
	 */
	public boolean broadcast = true;

	public int vertexCount() { return points.size(); }
	public double vertexX(int i) { return points.get(i)[0]; }
	public double vertexY(int i) { return points.get(i)[1]; }

	protected void notifyListeners(Object event)
	{
		if (broadcast)
			broadcast(this, event);
	}

	protected void finish(Object event, boolean cancel)
	{
		drawing = false;
		cancelled = cancel;
		closed = !cancel;
		notifyListeners(event);
	}

	@Override
	public void mouseClicked(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (SwingUtilities.isRightMouseButton(e))
		{
			// A right click while idle does nothing.
			if (drawing)
				finish(e, true);
			return;
		}
		if (!drawing)
		{
			// Vertices stay readable after closing or cancelling, until the next polygon starts.
			points.clear();
			drawing = true;
			closed = cancelled = false;
		}
		// Swing sends a double click as a click with count 1, then one with count 2. The first
		// adds the vertex, and the second closes without adding another. A count-2 click while
		// idle clears, starts and closes with no vertices.
		if (e.getClickCount() >= 2)
		{
			finish(e, false);
			return;
		}
		points.add(new double[] { wx, wy });
		notifyListeners(e);
	}

	@Override
	public void keyPressed(Canvas canvas, KeyEvent e, double wx, double wy)
	{
		// Keys are ignored while idle, so Escape after closing cannot turn closed into cancelled.
		if (!drawing)
			return;
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			finish(e, false);
		else if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
			finish(e, true);
	}

	@Override
	public void paint(Canvas canvas, Graphics2D g)
	{
		if (!drawing || points.isEmpty())
			return;
		ChartStyles s = canvas.getStyles();
		g.setColor(Color.magenta);
		// Edges join consecutive vertices only; no closing edge back to the first is drawn.
		for (int i = 1; i < points.size(); i++)
			g.drawLine(s.toPixelX(vertexX(i - 1)), s.toPixelY(vertexY(i - 1)), s.toPixelX(vertexX(i)), s.toPixelY(vertexY(i)));
		// Each vertex gets a 5 px square centred on it.
		for (int i = 0; i < points.size(); i++)
			g.fillRect(s.toPixelX(vertexX(i)) - 2, s.toPixelY(vertexY(i)) - 2, 5, 5);
	}
}
