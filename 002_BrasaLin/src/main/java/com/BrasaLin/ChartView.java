/*
 * A panel that fits all its layers' world ranges to its size, draws the layers in order, and then
 * lets its mouse trackers paint on top. Mouse presses, drags and clicks reach the trackers as
 * actions in plot coordinates; where enabled, a drag also pans and the wheel zooms. Zoom and pan
 * leave the data alone: they narrow the fitted range around its centre and shift that centre, so
 * every repaint refits from the layers.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

// Draws layers in world units, fitted to the panel; zooms with the mouse wheel and pans by dragging where enabled,
// and hands its mouse and paint events to its mouse trackers.
public class ChartView extends JPanel
{
	protected final ArrayList<Layer> layers = new ArrayList<Layer>();
	/**
	 * The order of each layer, kept parallel to layers and ascending.
	 */
	protected final ArrayList<Integer> orders = new ArrayList<Integer>();
	protected final ArrayList<MouseTracker> trackers = new ArrayList<MouseTracker>();
	protected final PlotArea plotArea = new PlotArea();
	protected RenderStyle style = RenderStyle.Normal;
	protected LayerType selected = LayerType.Basemap;
	protected boolean zoomX, zoomY, panX, panY;
	protected double zoom = 1.0, panX0 = 0.0, panY0 = 0.0;
	protected Point dragPoint;

	public ChartView()
	{
		setBackground(Color.WHITE);
		MouseAdapter adapter = new MouseAdapter()
		{
			@Override public void mousePressed(MouseEvent e) { dragPoint = e.getPoint(); dispatch(EventType.MousePressed, e); }
			@Override public void mouseReleased(MouseEvent e) { dragPoint = null; dispatch(EventType.MouseReleased, e); }
			@Override public void mouseClicked(MouseEvent e) { dispatch(EventType.MouseClicked, e); }
			@Override public void mouseMoved(MouseEvent e) { dispatch(EventType.MouseMoved, e); }
			@Override public void mouseDragged(MouseEvent e) { pan(e); dispatch(EventType.MouseDragged, e); }
			@Override public void mouseWheelMoved(MouseWheelEvent e) { zoom(e.getWheelRotation()); }
		};
		addMouseListener(adapter);
		addMouseMotionListener(adapter);
		addMouseWheelListener(adapter);
	}

	// adds a layer; layers of a lower order are drawn first
	public void addLayer(Layer layer, int order)
	{
		if (layer == null)
			return;
		int index = 0;
		// Skipping past equal orders puts a new layer after those already added with the same
		// order, so equal orders draw in insertion order; for example, orders [0, 2, 2, 5] and a
		// new order of 2 insert at index 3.
		while (index < orders.size() && orders.get(index) <= order)
			index++;
		layers.add(index, layer);
		orders.add(index, order);
	}

	public void clearLayers()
	{
		layers.clear();
		orders.clear();
	}

	public void addTracker(MouseTracker tracker) { trackers.add(tracker); }
	public void initialize() { clearLayers(); resetZoom(); }
	public void resetZoom() { zoom = 1.0; panX0 = panY0 = 0.0; repaint(); }
	public void refresh() { repaint(); }
	public void enableZoom(boolean x, boolean y) { zoomX = x; zoomY = y; }
	public void enablePan(boolean x, boolean y) { panX = x; panY = y; }
	public ChartView getRenderer() { return this; }
	public void setStyle(RenderStyle style) { this.style = style; repaint(); }
	public ChartView getLayerSelector() { return this; }
	public void select(LayerType type) { selected = type; }
	public LayerType selected() { return selected; }
	public PlotArea plotArea() { return plotArea; }

	protected void zoom(int steps)
	{
		if (!zoomX && !zoomY)
			return;
		// A rotation of -1 multiplies zoom by 1.25 and a rotation of +1 divides it by 1.25. Zoom
		// applies to both axes once either is enabled, and it never drops below 0.01, which is at
		// most a 100-fold wider view.
		zoom = Math.max(0.01, zoom * Math.pow(1.25, -steps));
		repaint();
	}

	protected void pan(MouseEvent e)
	{
		if (dragPoint == null || (!panX && !panY))
			return;
		if (panX)
			panX0 += (e.getX() - dragPoint.x) / plotArea.xScale();
		if (panY)
			panY0 += (e.getY() - dragPoint.y) / plotArea.yScale();
		dragPoint = e.getPoint();
		repaint();
	}

	protected void dispatch(EventType type, MouseEvent e)
	{
		MouseAction action = new MouseAction(type, e, plotArea);
		for (MouseTracker tracker : trackers)
		{
			tracker.handleAction(action);
			tracker.handleMouseEvent(new MouseEventInfo(action));
		}
		// Repaints only when trackers exist, since mouse events reach nothing else that draws.
		if (!trackers.isEmpty())
			repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		try
		{
			Range_Double x = new Range_Double(), y = new Range_Double();
			for (Layer layer : layers)
				layer.adjustRanges(x, y, 0);
			// If the layers gave no valid range, only the background is drawn.
			if (!x.rangeValid() || !y.rangeValid())
				return;
			// The 1e-9 floor gives a single-value range a nonzero width, and dividing by zoom
			// narrows the view; for example, a range of 100 at zoom 2 shows 50 units.
			double halfX = 0.5 * Math.max(x.range(), 1.0e-9) / zoom, halfY = 0.5 * Math.max(y.range(), 1.0e-9) / zoom;
			double centerX = x.rangeCenter() - panX0, centerY = y.rangeCenter() - panY0;
			plotArea.fit(centerX - halfX, centerX + halfX, centerY - halfY, centerY + halfY, getWidth(), getHeight(), true);
			Graphics2D g2 = (Graphics2D)g;
			g2.setStroke(new BasicStroke(style == RenderStyle.Highlighted ? 2f : 1f));
			OtherEvent event = new OtherEvent(g2, plotArea, new GraphContext(this), 0);
			for (Layer layer : layers)
				if (layer.isVisible(0))
					layer.draw(event, 0);
			// Trackers receive the event with pass set to 1, after every visible layer has drawn
			// with pass 0.
			event.pass = 1;
			for (MouseTracker tracker : trackers)
				tracker.handleEvent(event);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
