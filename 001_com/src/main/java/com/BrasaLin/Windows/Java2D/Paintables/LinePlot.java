/*
 * Draws the rows of a table as points. Columns are chosen by name and looked up on each call, so a
 * missing table or x or y column draws nothing. In draw pass 0 each row becomes a point, joined to
 * the previous row's point, coloured through the colour map when a z column resolves, and
 * optionally labelled. drawOverlay adds a legend entry and axis titles in the corners of the plot
 * area. expandRanges and expandValueRange report the x, y and z extents so the canvas fits the
 * data and the colour map covers z.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

// The rows of a table as points (x and y columns), joined by lines when drawLines is set; a z column colours them
// through the colour map and a label column writes its value beside each point.
public class LinePlot implements Drawable
{
	public boolean enabled = true;
	public boolean showSymbols = true;
	public boolean drawLines = true;
	public boolean labelled = false;
	public boolean filled = true;
	public boolean filtered = false;
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.FilledSquare;
	public int symbolSize = 4;
	public int width = 1;
	public Color color = Color.black;

	protected Table_Abstract table;
	protected String xColumn, yColumn, zColumn, labelColumn;
	protected String label = "", xLabel = "", yLabel = "";

	/**
	 * Drops the data binding but keeps the appearance and the label texts; reset also restores the
	 * appearance defaults but still leaves the label texts.
	 */
	public void clear()
	{
		table = null;
		xColumn = yColumn = zColumn = labelColumn = null;
	}

	public void reset()
	{
		clear();
		enabled = showSymbols = drawLines = filled = true;
		labelled = filtered = false;
		symbol = Java2D_PointSymbol.FilledSquare;
		symbolSize = 4;
		width = 1;
		color = Color.black;
	}

	public void setTable(Table_Abstract t) { table = t; }
	public Table_Abstract getTable() { return table; }
	public void setXColumn(String name) { xColumn = name; }
	public void setYColumn(String name) { yColumn = name; }
	public void setZColumn(String name) { zColumn = name; }
	/**
	 * Sets the column whose text is written beside each point when labelled is set.
	 */
	public void setColumn(String name) { labelColumn = name; }
	/**
	 * Null becomes empty text, which drawOverlay treats as no legend entry.
	 */
	public void setLabel(String text) { label = text == null ? "" : text; }
	public void setXLabel(String text) { xLabel = text == null ? "" : text; }
	public void setYLabel(String text) { yLabel = text == null ? "" : text; }

	protected int column(String name)
	{
		// Callers treat any negative result as a column that is absent, whether from no table, no
		// name or an unknown name.
		return table == null || name == null ? -1 : table.column_indexOfColumn(name);
	}

	// The x and y of a row.
	public double[] point(int row)
	{
		// No checks: needs a table, both x and y columns resolved, and a row in range.
		return new double[] { table.getDouble(row, column(xColumn)), table.getDouble(row, column(yColumn)) };
	}

	// The row whose point is nearest to (x, y), or -1.
	public int nearestPoint(double x, double y)
	{
		// Compares squared distances, which picks the same row as true distance without a square
		// root; on a tie the earlier row is kept. Distance is measured in world units.
		int cx = column(xColumn), cy = column(yColumn), best = -1;
		if (cx < 0 || cy < 0)
			return -1;
		double bestDistance = Double.MAX_VALUE;
		for (int row = 0; row < table.row_count(); row++)
		{
			double dx = table.getDouble(row, cx) - x, dy = table.getDouble(row, cy) - y, d = dx * dx + dy * dy;
			if (d < bestDistance)
			{
				bestDistance = d;
				best = row;
			}
		}
		return best;
	}

	public static void drawSymbol(Graphics2D g, Java2D_PointSymbol symbol, int x, int y, int size, boolean filled)
	{
		// size is the half-width: size 4 draws an 8-pixel symbol centred on (x, y), and 0 or less
		// is raised to 1.
		int h = Math.max(1, size);
		switch (symbol)
		{
			case FilledOval:
				if (filled) g.fillOval(x - h, y - h, 2 * h, 2 * h);
				else g.drawOval(x - h, y - h, 2 * h, 2 * h);
				break;
			case FilledSquare:
				if (filled) g.fillRect(x - h, y - h, 2 * h, 2 * h);
				else g.drawRect(x - h, y - h, 2 * h, 2 * h);
				break;
			case HollowSquare:
				g.drawRect(x - h, y - h, 2 * h, 2 * h);
				break;
			case Plus:
				g.drawLine(x - h, y, x + h, y);
				g.drawLine(x, y - h, x, y + h);
				break;
			// Any other symbol is drawn as a diagonal cross, filled or not.
			default:
				g.drawLine(x - h, y - h, x + h, y + h);
				g.drawLine(x - h, y + h, x + h, y - h);
				break;
		}
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return 1; }

	@Override
	public void draw(DrawContext context, int mode)
	{
		int cx = column(xColumn), cy = column(yColumn), cz = column(zColumn), cl = column(labelColumn);
		// Draws only in pass 0 and only when both x and y columns resolve; z and label columns are
		// optional.
		if (!enabled || context.drawPass != 0 || cx < 0 || cy < 0)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		g.setStroke(new BasicStroke(width));
		FontMetrics fm = g.getFontMetrics();
		int lastX = 0, lastY = 0;
		for (int row = 0; row < table.row_count(); row++)
		{
			int px = s.toPixelX(table.getDouble(row, cx)), py = s.toPixelY(table.getDouble(row, cy));
			// Reset to the line colour on each row, because the z colour set below would otherwise
			// carry into the next segment.
			g.setColor(color);
			// Each segment joins the previous row's pixel, so points are connected in table order,
			// not sorted by x.
			if (drawLines && row > 0)
				g.drawLine(lastX, lastY, px, py);
			if (cz >= 0)
				g.setColor(context.colorMap.getColor((float) table.getDouble(row, cz)));
			if (showSymbols)
				drawSymbol(g, symbol, px, py, symbolSize, filled);
			if (labelled && cl >= 0)
				g.drawString(table.getString(row, cl), px + symbolSize + 2, py + fm.getAscent() / 2);
			lastX = px;
			lastY = py;
		}
	}

	// The label as a legend entry and the axis titles.
	@Override
	public void drawOverlay(DrawContext context)
	{
		if (!enabled)
			return;
		Graphics2D g = context.graphics;
		FontMetrics fm = g.getFontMetrics();
		java.awt.Rectangle area = context.styles.getArea();
		g.setColor(color);
		if (!label.isEmpty())
		{
			// The legend entry sits at the top-left: symbol centred 8 pixels in, text starting 16
			// pixels in.
			drawSymbol(g, symbol, area.x + 8, area.y + 8, symbolSize, filled);
			g.drawString(label, area.x + 16, area.y + 8 + fm.getAscent() / 2);
		}
		g.setColor(Color.black);
		if (!xLabel.isEmpty())
			g.drawString(xLabel, area.x + area.width - fm.stringWidth(xLabel) - 4, area.y + area.height - 4);
		if (!yLabel.isEmpty())
			g.drawString(yLabel, area.x + 4, area.y + fm.getAscent() + (label.isEmpty() ? 2 : 20));
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		int cx = column(xColumn), cy = column(yColumn);
		if (!enabled || cx < 0 || cy < 0)
			return;
		for (int row = 0; row < table.row_count(); row++)
		{
			rangeX.expandRange(table.getDouble(row, cx));
			rangeY.expandRange(table.getDouble(row, cy));
		}
	}

	@Override
	public void expandValueRange(Range_Double range, int mode)
	{
		int cz = column(zColumn);
		if (!enabled || cz < 0)
			return;
		for (int row = 0; row < table.row_count(); row++)
			range.expandRange(table.getDouble(row, cz));
	}
}
