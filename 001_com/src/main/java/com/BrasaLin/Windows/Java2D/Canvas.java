/*
 * Draws a list of drawables, each kept with the mode passed back on every call, inside a plot area
 * framed by axes, an optional grid and a colour legend. The visible world window and the
 * world-to-pixel mapping live in ChartStyles; refresh fits that window to the drawables' ranges,
 * and zoom and panning move it. Drawable output is cached in an off-screen image that redraw marks
 * stale, while overlays, axes, legend and handler marks are repainted on every paint. Mouse and
 * key events are converted to world coordinates and passed to each enabled handler in the order
 * added.
 */
package com.BrasaLin.Windows.Java2D;

import com.BrasaLin.Windows.Java2D.UserEventHandler.Abstract_KeyEventHandler;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

// Paints Drawables in world coordinates inside a pair of axes, and hands mouse and key events to the handlers.
public class Canvas extends JComponent implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener
{
	/**
	 * The same drawable may be added more than once with different modes, giving one entry per
	 * addition.
	 */
	protected static class Entry
	{
		Drawable drawable;
		int mode;
		Entry(Drawable d, int m) { drawable = d; mode = m; }
	}

	protected ArrayList<Entry> entries = new ArrayList<Entry>();
	protected ArrayList<Abstract_KeyEventHandler> handlers = new ArrayList<Abstract_KeyEventHandler>();
	protected ChartStyles styles = new ChartStyles();
	protected ColorMap colorMap = new ColorMap();
	/**
	 * Off-screen rendering of all drawables; when imageValid is false the next paint rebuilds it.
	 */
	protected BufferedImage image;
	protected boolean imageValid = false;
	protected boolean xAxisVisible = true, yAxisVisible = true, xGridVisible = false, yGridVisible = false;
	protected boolean legendVisible = false, interactive = false;
	protected String xLabel = "", yLabel = "";
	/**
	 * Last mouse position in pixels, used as the place of key events; it stays -1 until the mouse
	 * moves or drags over the canvas. dragX and dragY are the anchor of a pan.
	 */
	protected int mouseX = -1, mouseY = -1, dragX, dragY;
	protected boolean panning = false;

	public Canvas()
	{
		setBackground(Color.white);
		setOpaque(true);
		setFocusable(true);
		addMouseListener(this);
		addMouseMotionListener(this);
		addMouseWheelListener(this);
		addKeyListener(this);
	}

	public ChartStyles getStyles() { return styles; }
	public ColorMap getColorMap() { return colorMap; }

	public void addPaintable(Drawable drawable, int mode)
	{
		// Null is ignored. Adding only invalidates the cache; refresh must be called to fit the
		// view to the new data.
		if (drawable == null) return;
		entries.add(new Entry(drawable, mode));
		redraw();
	}

	public void addLayer(Drawable drawable, int mode) { addPaintable(drawable, mode); }
	public void addPicks(Drawable picks, int mode) { addPaintable(picks, mode); }

	public void clear()
	{
		entries.clear();
		redraw();
	}

	public void clearPaintables() { clear(); }

	public void addHandler(Abstract_KeyEventHandler handler)
	{
		// A handler already present is not added twice, so it gets each event once.
		if (handler != null && !handlers.contains(handler)) handlers.add(handler);
	}

	public void addEventHandler(Abstract_KeyEventHandler handler) { addHandler(handler); }

	public void clearHandlers() { handlers.clear(); }
	public void resetInteraction() { panning = false; }

	public void enableHandlers()
	{
		for (Abstract_KeyEventHandler h : handlers) h.enabled = true;
	}

	public void setAxesVisible(boolean x, boolean y) { xAxisVisible = x; yAxisVisible = y; redraw(); }
	public void setGridVisible(boolean x, boolean y) { xGridVisible = x; yGridVisible = y; redraw(); }
	public void setLegendVisible(boolean visible) { legendVisible = visible; redraw(); }
	public void setInteractive(boolean on) { interactive = on; }
	/**
	 * Labels are painted outside the cached image, so a repaint is enough and the image is kept.
	 */
	public void setXLabel(String label) { xLabel = label == null ? "" : label; repaint(); }
	public void setYLabel(String label) { yLabel = label == null ? "" : label; repaint(); }

	// Gathers the data extent and value range of all drawables and fits the view to them (fixed axes stay).
	public void refresh()
	{
		try {
			// The ranges start empty and each entry widens them. With no entries they stay
			// invalid, and the view falls back to the styles' own limits.
			Range_Double rx = new Range_Double(), ry = new Range_Double(), rv = new Range_Double();
			for (Entry e : entries) {
				e.drawable.expandRanges(rx, ry, e.mode);
				e.drawable.expandValueRange(rv, e.mode);
			}
			// The colour map follows the data only if some drawable reported a value; otherwise it
			// keeps its range.
			if (rv.rangeValid()) colorMap.setRange(rv.rangeMin(), rv.rangeMax());
			rx.addPercentBuffer(2);
			ry.addPercentBuffer(2);
			double x0 = styles.xMin, x1 = styles.xMax, y0 = styles.yMin, y1 = styles.yMax;
			// A fixed axis keeps the styles' xMin..xMax or yMin..yMax whatever the data; a free
			// one takes the padded data extent.
			if (!styles.xFixed && rx.rangeValid()) { x0 = rx.rangeMin(); x1 = rx.rangeMax(); }
			if (!styles.yFixed && ry.rangeValid()) { y0 = ry.rangeMin(); y1 = ry.rangeMax(); }
			styles.setView(x0, x1, y0, y1);
			redraw();
		} catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void redraw()
	{
		// Only marks the cache stale; the image is rebuilt on the next paint, not here.
		imageValid = false;
		repaint();
	}

	public void zoom(double factor, int px, int py)
	{
		double wx = styles.toWorldX(px), wy = styles.toWorldY(py);
		double x0 = styles.visibleMinX(), x1 = styles.visibleMaxX(), y0 = styles.visibleMinY(), y1 = styles.visibleMaxY();
		// Scales the window about the world point under the cursor, which stays put. For a view of
		// 0..100 with the cursor at 50 and factor 1.25, the new view is 50-50/1.25=10 to
		// 50+50/1.25=90.
		styles.setView(wx + (x0 - wx) / factor, wx + (x1 - wx) / factor, wy + (y0 - wy) / factor, wy + (y1 - wy) / factor);
		redraw();
	}

	protected Rectangle plotArea()
	{
		FontMetrics fm = getFontMetrics(getFont());
		int h = fm.getHeight();
		// Margins scale with the font height h. With h=15 the left margin is 90 if the y axis
		// shows, the bottom 36 if the x axis shows, and the right 105 with the legend or 15
		// without; the top is 7.
		int left = yAxisVisible ? 6 * h : 4, bottom = xAxisVisible ? 2 * h + 6 : 4, right = legendVisible ? 7 * h : h;
		return new Rectangle(left, h / 2, getWidth() - left - right, getHeight() - h / 2 - bottom);
	}

	protected DrawContext context(Graphics2D g, int pass)
	{
		// A new context per draw call, carrying the pass number, so a drawable can split its
		// drawing between passes 0 and 1.
		DrawContext c = new DrawContext();
		c.graphics = g;
		c.styles = styles;
		c.colorMap = colorMap;
		c.view = this;
		c.drawPass = pass;
		return c;
	}

	protected boolean anyNeedsRedraw()
	{
		// Lets a drawable force a rebuild of the cache on a paint where nothing else invalidated
		// it.
		for (Entry e : entries) if (e.drawable.needsRedraw(e.mode)) return true;
		return false;
	}

	protected void render()
	{
		// The image covers the whole component, at least 1×1 because BufferedImage rejects a zero
		// size. Drawing is clipped to the plot area stored in the styles.
		image = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Rectangle area = styles.getArea();
		g.setClip(area);
		ArrayList<Entry> sorted = new ArrayList<Entry>(entries);
		// A stable sort: lower draw orders are drawn first and lie underneath, and equal orders
		// keep the order they were added.
		sorted.sort(Comparator.comparingInt(e -> e.drawable.getDrawOrder(e.mode)));
		// Every drawable gets pass 0 before any gets pass 1, so pass-1 drawing lies over all
		// pass-0 drawing. A drawable that throws is reported and the others still draw.
		for (int pass = 0; pass < 2; pass++)
			for (Entry e : sorted) {
				try { e.drawable.draw(context(g, pass), e.mode); }
				catch (Exception ex) { ExceptionMonitor.add(ex); }
			}
		g.dispose();
		imageValid = true;
	}

	@Override
	protected void paintComponent(Graphics graphics)
	{
		Graphics2D g = (Graphics2D) graphics;
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		Rectangle area = plotArea();
		// A component too small for the margins shows only the background.
		if (area.width < 2 || area.height < 2) return;
		// A new plot area (resize, font, or axes or legend toggled) changes the world-to-pixel
		// mapping, so the cache must be rebuilt.
		if (!area.equals(styles.getArea())) { styles.setArea(area); imageValid = false; }
		if (!imageValid || image == null || image.getWidth() != getWidth() || image.getHeight() != getHeight() || anyNeedsRedraw()) render();
		// The grid goes under the image, which stays transparent where nothing was drawn, so the
		// lines show through empty parts of the plot.
		if (xGridVisible || yGridVisible) paintGrid(g, area);
		g.drawImage(image, 0, 0, null);
		paintAxes(g, area);
		if (legendVisible) paintLegend(g, area);
		// Overlays and handler marks go on a clipped copy each paint, outside the cache, so moving
		// them only needs repaint.
		Graphics2D over = (Graphics2D) g.create();
		over.setClip(area);
		for (Entry e : entries) {
			try { e.drawable.drawOverlay(context(over, 1)); }
			catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
		for (Abstract_KeyEventHandler h : handlers) if (h.enabled) h.paint(this, over);
		over.dispose();
	}

	// Tick spacing of 1, 2 or 5 times a power of ten, about count ticks over the range.
	public static double tickStep(double range, int count)
	{
		// For range 37 and 4 ticks, raw is 9.25, p is 1 and f is 9.25, giving a step of 10. For
		// range 0.3 and 5 ticks, raw is 0.06, p is 0.01 and f is 6, giving 0.05. A zero or
		// non-finite range gives 1.
		double raw = Math.abs(range) / Math.max(1, count);
		if (raw <= 0 || Double.isNaN(raw) || Double.isInfinite(raw)) return 1;
		double p = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / p;
		return (f < 1.5 ? 1 : f < 3.5 ? 2 : f < 7.5 ? 5 : 10) * p;
	}

	public static String tickText(double v, double step)
	{
		// Stepping adds float error, so a tick meant to be zero can come out as something like
		// -1e-17; snapping it avoids text such as "-0.00".
		if (Math.abs(v) < step * 1e-6) v = 0;
		// Enough decimals to show the step: a step of 0.05 gives floor(-1.30)=-2, so 2 decimals; a
		// step of 10 or more gives 0.
		int decimals = Math.max(0, (int) -Math.floor(Math.log10(step)));
		return String.format("%." + decimals + "f", v);
	}

	protected double step(boolean x, Rectangle area)
	{
		double fixed = x ? styles.xStep : styles.yStep;
		// A positive step set in the styles wins. Otherwise there is about one tick per 80 pixels
		// across and per 50 pixels down, at least 2, so a 400-pixel-wide area asks for 5 ticks.
		if (fixed > 0) return fixed;
		return x ? tickStep(styles.visibleMaxX() - styles.visibleMinX(), Math.max(2, area.width / 80))
			: tickStep(styles.visibleMaxY() - styles.visibleMinY(), Math.max(2, area.height / 50));
	}

	protected void paintGrid(Graphics2D g, Rectangle area)
	{
		g.setColor(new Color(220, 220, 220));
		if (xGridVisible) {
			double s = step(true, area);
			// Starts at the first multiple of the step at or above the visible minimum, so grid
			// lines and ticks fall on round values.
			for (double v = Math.ceil(styles.visibleMinX() / s) * s; v <= styles.visibleMaxX(); v += s)
				g.drawLine(styles.toPixelX(v), area.y, styles.toPixelX(v), area.y + area.height);
		}
		if (yGridVisible) {
			double s = step(false, area);
			for (double v = Math.ceil(styles.visibleMinY() / s) * s; v <= styles.visibleMaxY(); v += s)
				g.drawLine(area.x, styles.toPixelY(v), area.x + area.width, styles.toPixelY(v));
		}
	}

	protected void paintAxes(Graphics2D g, Rectangle area)
	{
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.black);
		g.setStroke(new BasicStroke(1));
		g.drawRect(area.x, area.y, area.width, area.height);
		if (xAxisVisible) {
			double s = step(true, area);
			int base = area.y + area.height;
			for (double v = Math.ceil(styles.visibleMinX() / s) * s; v <= styles.visibleMaxX(); v += s) {
				int px = styles.toPixelX(v);
				String t = tickText(v, s);
				g.drawLine(px, base, px, base + 4);
				g.drawString(t, px - fm.stringWidth(t) / 2, base + 4 + fm.getAscent());
			}
			g.drawString(xLabel, area.x + (area.width - fm.stringWidth(xLabel)) / 2, base + 6 + fm.getHeight() + fm.getAscent());
		}
		if (yAxisVisible) {
			double s = step(false, area);
			for (double v = Math.ceil(styles.visibleMinY() / s) * s; v <= styles.visibleMaxY(); v += s) {
				int py = styles.toPixelY(v);
				String t = tickText(v, s);
				g.drawLine(area.x - 4, py, area.x, py);
				g.drawString(t, area.x - 6 - fm.stringWidth(t), py + fm.getAscent() / 2);
			}
			Graphics2D r = (Graphics2D) g.create();
			// After rotating by -90°, x runs upward on the screen, so the negative x centres the
			// label along the plot's height, and y=ascent keeps it at the left edge.
			r.rotate(-Math.PI / 2);
			r.drawString(yLabel, -(area.y + (area.height + fm.stringWidth(yLabel)) / 2), fm.getAscent());
			r.dispose();
		}
	}

	// The colour bar of the colour map with its lowest and highest value.
	protected void paintLegend(Graphics2D g, Rectangle area)
	{
		FontMetrics fm = g.getFontMetrics();
		int x = area.x + area.width + fm.getHeight() / 2, w = fm.getHeight();
		for (int i = 0; i < area.height; i++) {
			// Row i from the top maps linearly from max down to min: with min 0, max 10 and a
			// height of 100, row 25 uses the colour of 7.5.
			g.setColor(colorMap.getColor((float) (colorMap.max - (colorMap.max - colorMap.min) * i / area.height)));
			g.drawLine(x, area.y + i, x + w, area.y + i);
		}
		g.setColor(Color.black);
		g.drawRect(x, area.y, w, area.height);
		g.drawString(String.format("%.4g", colorMap.max), x + w + 2, area.y + fm.getAscent());
		g.drawString(String.format("%.4g", colorMap.min), x + w + 2, area.y + area.height);
	}

	protected interface Dispatch { void to(Abstract_KeyEventHandler h, double wx, double wy); }

	protected void dispatch(Dispatch d, int px, int py)
	{
		// The pixel is converted once and shared by all handlers.
		double wx = styles.toWorldX(px), wy = styles.toWorldY(py);
		// Iterates over a copy so a handler may add or remove handlers during the event. A
		// throwing handler is reported and the rest still get the event.
		for (Abstract_KeyEventHandler h : new ArrayList<Abstract_KeyEventHandler>(handlers)) {
			if (!h.enabled) continue;
			try { d.to(h, wx, wy); }
			catch (Exception ex) { ExceptionMonitor.add(ex); }
		}
		// Only repaint, not redraw: handlers usually change overlays, and the cached image is
		// kept.
		repaint();
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// Takes focus so key presses reach this canvas and its handlers.
		requestFocusInWindow();
		// In interactive mode any non-left button starts a pan, and handlers do not see the press.
		if (interactive && !SwingUtilities.isLeftMouseButton(e)) {
			panning = true;
			dragX = e.getX();
			dragY = e.getY();
			return;
		}
		dispatch((h, x, y) -> h.mousePressed(this, e, x, y), e.getX(), e.getY());
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// The release that ends a pan is also kept from the handlers.
		if (panning) { panning = false; return; }
		dispatch((h, x, y) -> h.mouseReleased(this, e, x, y), e.getX(), e.getY());
	}

	@Override
	public void mouseClicked(MouseEvent e) { dispatch((h, x, y) -> h.mouseClicked(this, e, x, y), e.getX(), e.getY()); }

	@Override
	public void mouseDragged(MouseEvent e)
	{
		mouseX = e.getX();
		mouseY = e.getY();
		if (panning) {
			// Shifts the view by the world distance the mouse moved, so the point grabbed stays
			// under the cursor. The anchor moves each event, so each shift covers one step.
			double dx = styles.toWorldX(dragX) - styles.toWorldX(e.getX()), dy = styles.toWorldY(dragY) - styles.toWorldY(e.getY());
			styles.setView(styles.visibleMinX() + dx, styles.visibleMaxX() + dx, styles.visibleMinY() + dy, styles.visibleMaxY() + dy);
			dragX = e.getX();
			dragY = e.getY();
			redraw();
			return;
		}
		dispatch((h, x, y) -> h.mouseDragged(this, e, x, y), e.getX(), e.getY());
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		mouseX = e.getX();
		mouseY = e.getY();
		dispatch((h, x, y) -> h.mouseMoved(this, e, x, y), e.getX(), e.getY());
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e)
	{
		// A negative rotation (wheel pushed away) zooms in by 1.25 and a positive one zooms out by
		// 0.8, about the cursor; outside interactive mode the wheel does nothing.
		if (interactive) zoom(e.getWheelRotation() < 0 ? 1.25 : 0.8, e.getX(), e.getY());
	}

	@Override
	public void keyPressed(KeyEvent e) { dispatch((h, x, y) -> h.keyPressed(this, e, x, y), mouseX, mouseY); }

	@Override public void mouseEntered(MouseEvent e) { }
	@Override public void mouseExited(MouseEvent e) { }
	@Override public void keyReleased(KeyEvent e) { }
	@Override public void keyTyped(KeyEvent e) { }
}
