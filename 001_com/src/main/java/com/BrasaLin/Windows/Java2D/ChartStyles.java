/*
 * Holds the world rectangle in view and the pixel area it fills, and derives from them the scale
 * and offset that convert between world coordinates and pixels. Each setter that changes the view,
 * the area or the layer kind calls update, so toPixel and toWorld always agree with the latest
 * settings. The layer kind decides whether y points up or down and whether x and y share one
 * scale.
 */
package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;
import java.awt.Rectangle;

// The mapping between world coordinates and pixels: pixel = offset + world * scale.
public class ChartStyles
{
	// Normal: y grows upwards; Inverted: y grows downwards (time, depth); Basemap: y upwards, one scale for x and y.
	public enum LayerKind { Normal, Inverted, Basemap }

	protected LayerKind layerKind = LayerKind.Normal;
	protected double xMin = 0, xMax = 1, yMin = 0, yMax = 1;
	protected double xStep = 0, yStep = 0;
	protected boolean xFixed = false, yFixed = false;
	protected Rectangle area = new Rectangle(0, 0, 1, 1);
	protected double scaleX = 1, scaleY = 1, offsetX = 0, offsetY = 0;

	public void setLayerKind(LayerKind kind)
	{
		layerKind = kind;
		update();
	}

	public LayerKind getLayerKind() { return layerKind; }

	// A fixed axis range that refitting keeps; step is the tick spacing (0 picks one).
	public void setXRange(double min, double max, double step)
	{
		xFixed = true;
		xStep = step;
		setView(min, max, yMin, yMax);
	}

	public void setYRange(double min, double max, double step)
	{
		yFixed = true;
		yStep = step;
		setView(xMin, xMax, min, max);
	}

	public void setView(double x0, double x1, double y0, double y1)
	{
		// Bounds may be given in either order, and an empty or inverted span is widened to one
		// unit about its centre: setView(3, 3, ...) gives x from 2.5 to 3.5.
		xMin = Math.min(x0, x1);
		xMax = Math.max(x0, x1);
		yMin = Math.min(y0, y1);
		yMax = Math.max(y0, y1);
		if (xMax - xMin <= 0) { xMin -= 0.5; xMax += 0.5; }
		if (yMax - yMin <= 0) { yMin -= 0.5; yMax += 0.5; }
		update();
	}

	public void setArea(Rectangle r)
	{
		// Width and height of at least one keep the scale from becoming zero.
		area = new Rectangle(r.x, r.y, Math.max(1, r.width), Math.max(1, r.height));
		update();
	}

	public Rectangle getArea() { return area; }

	protected void update()
	{
		// Pixels per world unit: an area 400 wide over x 0 to 100 gives scaleX 4 and offsetX =
		// area.x + 200 - 50 * 4 = area.x, so x = 0 lands on the area's left edge.
		scaleX = area.width / (xMax - xMin);
		double sy = area.height / (yMax - yMin);
		if (layerKind == LayerKind.Basemap)
		{
			// Basemap takes the smaller of the two scales so the whole view fits, centred, and the
			// other axis shows more than was asked for.
			double s = Math.min(scaleX, sy);
			scaleX = s;
			sy = s;
		}
		offsetX = area.x + 0.5 * area.width - 0.5 * (xMin + xMax) * scaleX;
		// A negative scale flips y so larger values sit higher on screen; Inverted keeps it
		// positive so they sit lower.
		scaleY = layerKind == LayerKind.Inverted ? sy : -sy;
		// Puts the centre of the y range at the centre of the area, as the line before does for x.
		offsetY = area.y + 0.5 * area.height - 0.5 * (yMin + yMax) * scaleY;
	}

	public double getScaleX() { return scaleX; }
	public double getScaleY() { return scaleY; }
	public double getOffsetX() { return offsetX; }
	public double getOffsetY() { return offsetY; }

	/**
	 * Rounds to the nearest pixel; toWorldX and toWorldY undo this without rounding.
	 */
	public int toPixelX(double x) { return (int) Math.round(offsetX + x * scaleX); }
	public int toPixelY(double y) { return (int) Math.round(offsetY + y * scaleY); }
	public double toWorldX(int px) { return (px - offsetX) / scaleX; }
	public double toWorldY(int py) { return (py - offsetY) / scaleY; }

	public double visibleMinX() { return toWorldX(area.x); }
	public double visibleMaxX() { return toWorldX(area.x + area.width); }
	/**
	 * Min and max are needed because with a negative y scale the top pixel row maps to the largest
	 * y.
	 */
	public double visibleMinY() { return Math.min(toWorldY(area.y), toWorldY(area.y + area.height)); }
	public double visibleMaxY() { return Math.max(toWorldY(area.y), toWorldY(area.y + area.height)); }

	// Outlines the ellipse inside the world rectangle (x1, y1) - (x2, y2).
	public void drawArea(Graphics2D g, double x1, double y1, double x2, double y2)
	{
		int px1 = toPixelX(x1), px2 = toPixelX(x2), py1 = toPixelY(y1), py2 = toPixelY(y2);
		// Min and abs keep the oval's box positive when an axis is flipped.
		g.drawOval(Math.min(px1, px2), Math.min(py1, py2), Math.abs(px2 - px1), Math.abs(py2 - py1));
	}
}
