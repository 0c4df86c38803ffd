/*
 * Paints, in draw pass 0, either or both of two things: a colour-mapped grid of cell values when
 * built with a size, and lines at tick positions spaced by Canvas.tickStep across the visible
 * range. Values start as NaN and are filled by setValue. setAxis places row j at start + j * step,
 * while column i sits at x = i. expandRanges and expandValueRange report that extent and the
 * finite values, so the axes and colour map cover the grid. A grid built with the empty
 * constructor draws only lines.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;

// Grid lines over the view (horizontalLines, verticalLines, with their values when showLabels is set),
// or, built with a size, a grid of values in colour: column i at x = i, row j at y = start + j * step.
public class GridPaintable implements Drawable
{
	public boolean horizontalLines = false, verticalLines = false, showLabels = false;
	public Color lineColor = new Color(200, 200, 200);
	/**
	 * Indexed [column][row]; null when built with the empty constructor, which turns off the cell
	 * painting and both range methods.
	 */
	protected float[][] values;
	protected double start = 0, step = 1;

	public GridPaintable()
	{
	}

	public GridPaintable(int columns, int rows)
	{
		values = new float[columns][rows];
		// NaN marks a cell not yet set; expandValueRange skips it, and draw leaves it to
		// colorMap.isDrawn.
		for (float[] column : values) java.util.Arrays.fill(column, Float.NaN);
	}

	public void setValue(int column, int row, double value)
	{
		values[column][row] = (float) value;
	}

	public void setAxis(double start, double step)
	{
		this.start = start;
		this.step = step;
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return values == null ? 2 : 0; }
	@Override public void drawOverlay(DrawContext context) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		if (context.drawPass != 0) return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		if (values != null)
			for (int i = 0; i < values.length; i++)
			{
				// Each cell spans half a unit either side of its column index, so column 2 covers
				// x 1.5 to 2.5.
				int x0 = s.toPixelX(i - 0.5), x1 = s.toPixelX(i + 0.5);
				for (int j = 0; j < values[i].length; j++)
				{
					if (!context.colorMap.isDrawn(values[i][j])) continue;
					// Rows are centred the same way on start + j * step: with start 100 and step
					// 10, row 3 covers y 125 to 135.
					int y0 = s.toPixelY(start + (j - 0.5) * step), y1 = s.toPixelY(start + (j + 0.5) * step);
					g.setColor(context.colorMap.getColor(values[i][j]));
					// min and abs allow axes that run either way in pixels, and a size of at least
					// 1 keeps cells smaller than a pixel visible.
					g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(1, Math.abs(x1 - x0)), Math.max(1, Math.abs(y1 - y0)));
				}
			}
		java.awt.Rectangle area = s.getArea();
		g.setColor(lineColor);
		if (verticalLines)
		{
			// Asks for about one tick per 80 pixels, at least 2; a 400-pixel-wide area asks for 5.
			double d = Canvas.tickStep(s.visibleMaxX() - s.visibleMinX(), Math.max(2, area.width / 80));
			// The first line falls on the first multiple of the step at or above the visible
			// minimum.
			for (double v = Math.ceil(s.visibleMinX() / d) * d; v <= s.visibleMaxX(); v += d)
			{
				g.drawLine(s.toPixelX(v), area.y, s.toPixelX(v), area.y + area.height);
				if (showLabels) g.drawString(Canvas.tickText(v, d), s.toPixelX(v) + 2, area.y + 12);
			}
		}
		if (horizontalLines)
		{
			// Horizontal lines use one tick per 50 pixels of height, again at least 2.
			double d = Canvas.tickStep(s.visibleMaxY() - s.visibleMinY(), Math.max(2, area.height / 50));
			for (double v = Math.ceil(s.visibleMinY() / d) * d; v <= s.visibleMaxY(); v += d)
			{
				g.drawLine(area.x, s.toPixelY(v), area.x + area.width, s.toPixelY(v));
				if (showLabels) g.drawString(Canvas.tickText(v, d), area.x + 2, s.toPixelY(v) - 2);
			}
		}
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		if (values == null || values.length == 0) return;
		rangeX.expandRange(-0.5);
		rangeX.expandRange(values.length - 0.5);
		rangeY.expandRange(start - 0.5 * step);
		// The constructor gives every column the same row count, so column 0 stands for all of
		// them.
		rangeY.expandRange(start + (values[0].length - 0.5) * step);
	}

	@Override
	public void expandValueRange(Range_Double range, int mode)
	{
		if (values == null) return;
		for (float[] column : values)
			for (float v : column)
				if (!Float.isNaN(v) && !Float.isInfinite(v)) range.expandRange(v);
	}
}
