/*
 * Paints the first columnCount named columns, each in its own horizontal strip, as a blue polyline
 * against row number. Each line is scaled between that column's own minimum and maximum. Names are
 * registered by index, then setColumnCount caps the count at the number of names, so names must
 * come first. A name the table lacks still gets its frame and label.
 */
package com.BrasaLin.Windows.Java2D.TablePlot;

import com.SoldeBex.Data.Table_Abstract;

import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

// Named columns of a table drawn against the row number, each in a strip of its own, one under the other.
public class TablePlotPanel extends JPanel
{
	protected Table_Abstract table;
	protected ArrayList<String> names = new ArrayList<String>();
	protected int columnCount = 0;

	public TablePlotPanel()
	{
		setBackground(Color.white);
	}

	public void setTable(Table_Abstract value) { table = value; }

	public void setColumnName(int index, String name)
	{
		// Pads with "" so names can be set at any index in any order.
		while (names.size() <= index)
			names.add("");
		names.set(index, name);
	}

	/**
	 * Names added later do not raise the count; call this again afterwards.
	 */
	public void setColumnCount(int count) { columnCount = Math.max(0, Math.min(count, names.size())); }

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (table == null || columnCount < 1 || table.row_count() < 1)
			return;
		// Strip height uses integer division: a 305 px panel with 3 columns gives 101 px strips.
		int strip = getHeight() / columnCount, rows = table.row_count();
		for (int k = 0; k < columnCount; k++)
		{
			int c = table.column_indexOfColumn(names.get(k)), top = k * strip;
			g.setColor(Color.lightGray);
			g.drawRect(0, top, getWidth() - 1, strip - 1);
			g.setColor(Color.black);
			g.drawString(names.get(k), 4, top + 12);
			if (c < 0)
				continue;
			double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
			for (int r = 0; r < rows; r++)
			{
				min = Math.min(min, table.getDouble(r, c));
				max = Math.max(max, table.getDouble(r, c));
			}
			// A flat column uses span 1 to avoid dividing by zero, so all its points lie on the
			// strip's lowest line.
			double span = max > min ? max - min : 1;
			int lastX = 0, lastY = 0;
			g.setColor(Color.blue);
			for (int r = 0; r < rows; r++)
			{
				// The long cast keeps r*(width-1) from overflowing, and max(1, rows-1) handles one
				// row. With 11 rows at width 501, row 5 lands at 250.
				int x = (int) ((long) r * (getWidth() - 1) / Math.max(1, rows - 1));
				// The minimum maps to top+strip-2 and the maximum to top+2, leaving a 2 px margin
				// each side.
				int y = top + strip - 2 - (int) ((table.getDouble(r, c) - min) / span * (strip - 4));
				if (r > 0)
					g.drawLine(lastX, lastY, x, y);
				lastX = x;
				lastY = y;
			}
		}
	}
}
