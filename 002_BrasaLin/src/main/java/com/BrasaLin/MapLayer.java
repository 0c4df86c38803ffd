/*
 * Keeps an outline and a list of points in data coordinates. setTable rebuilds the points,
 * adjustRange widens a chart's range by both the outline and the points, and draw maps both to
 * pixels through the plot area's scale and offset. The layer is visible on every axis exactly
 * while active is true.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Range_Double;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.util.ArrayList;
import java.util.List;

// A map layer: an outline (polygon of x, y points) or the rows of a table drawn as points
// (x: first column, y: the column named by setting, else the second), limited to rows holding both filter texts.
public class MapLayer implements Layer
{
	public boolean active = true;
	public boolean filled = false;
	public Color color = Color.BLACK;
	public int lineWidth = 1;
	public int size = 3;
	public String setting = "";
	protected String name = "", label = "", nameFilter = "", seriesFilter = "";
	protected List<double[]> outline = new ArrayList<double[]>();
	protected final ArrayList<double[]> points = new ArrayList<double[]>();

	public void setName(String name) { this.name = name; }
	public void setLabel(String label) { this.label = label; }
	public String getName() { return name; }
	public String getLabel() { return label; }
	public void setOutline(List<double[]> outline) { this.outline = outline == null ? new ArrayList<double[]>() : outline; }
	public void setNameFilter(String filter) { nameFilter = filter == null ? "" : filter; }
	public void setSeriesFilter(String filter) { seriesFilter = filter == null ? "" : filter; }

	public void setTable(Table_Abstract table)
	{
		points.clear();
		// With fewer than two columns there is no y column, so the points stay empty.
		if (table == null || table.column_count() < 2)
			return;
		// The x coordinate always comes from column 0; when setting names no existing column
		// (including the empty default), y comes from column 1.
		int yColumn = table.column_exists(setting) ? table.column_indexOfColumn(setting) : 1;
		// Rows where either coordinate cannot be read as a number are skipped, as are rows the
		// filters reject.
		for (int row = 0; row < table.row_count(); row++)
			if (table.canConvertToDouble(row, 0) && table.canConvertToDouble(row, yColumn) && matches(table, row))
				points.add(new double[] { table.getDouble(row, 0), table.getDouble(row, yColumn) });
	}

	/**
	 * All cells are joined with spaces and each filter is searched as a substring, so an empty
	 * filter always matches. A filter can span cells: "A 1" matches a row whose cells are "A" and
	 * "1".
	 */
	protected boolean matches(Table_Abstract table, int row)
	{
		StringBuilder text = new StringBuilder();
		for (int column = 0; column < table.column_count(); column++)
			text.append(table.getString(row, column)).append(' ');
		return text.indexOf(nameFilter) >= 0 && text.indexOf(seriesFilter) >= 0;
	}

	public int pointCount() { return points.size(); }

	@Override public boolean isVisible(int axis) { return active; }
	@Override public int getOffset(int axis) { return 0; }

	@Override
	public void adjustRange(Range_Double range, int axis)
	{
		// The axis picks the coordinate of each pair: 0 for x, 1 for y.
		for (double[] p : outline) range.expandRange(p[axis]);
		for (double[] p : points) range.expandRange(p[axis]);
	}

	@Override
	public void adjustRanges(Range_Double xRange, Range_Double yRange, int axis)
	{
		// The axis argument is not used; x and y are both widened here.
		adjustRange(xRange, 0);
		adjustRange(yRange, 1);
	}

	@Override
	public void draw(OtherEvent event, int axis)
	{
		Graphics2D g = event.graphics;
		PlotArea area = event.plotArea;
		g.setColor(color);
		g.setStroke(new BasicStroke(lineWidth));
		if (!outline.isEmpty())
		{
			Polygon polygon = new Polygon();
			for (double[] p : outline)
				polygon.addPoint((int)(area.xScale() * p[0] + area.xOffset()), (int)(area.yScale() * p[1] + area.yOffset()));
			if (filled)
				g.fillPolygon(polygon);
			else
				g.drawPolygon(polygon);
		}
		// Each dot is shifted by size / 2 to centre it; with size 3 the integer half is 1, so the
		// dot spans from 1 pixel left of the point to 2 pixels right.
		for (double[] p : points)
			g.fillOval((int)(area.xScale() * p[0] + area.xOffset()) - size / 2, (int)(area.yScale() * p[1] + area.yOffset()) - size / 2, size, size);
	}

	/**
	 * Nothing is cached for drawing; the points change only through setTable.
	 */
	@Override public void refresh(OtherEvent event) { }
}
