/*
 * Plots one point per ensemble trace at (trace offset plus the offset field, chosen header value),
 * mapped to pixels through the chart's ChartStyles. Traces whose value is -9999.0 or below are
 * left out. entries() looks up both header columns on every call, and draw and expandRanges share
 * that lookup, so the points drawn and the range they claim agree. Points are painted only in pass
 * 0. drawOverlay writes the two titles at corners of the chart area.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

// The traces of a gather as points: the trace offset (plus offset) across, a header value (setLabel) down; the
// titles name the axes.
public class TraceLayer implements Drawable
{
	public int pointSize = 4;
	public Color color = Color.black;
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.Plus;
	public boolean filled = true;
	public double offset = 0;
	protected Ensemble ensemble;
	protected String table, column, xTitle = "", yTitle = "";

	public void setEnsemble(Ensemble value) { ensemble = value; }

	public void setLabel(String tableName, String columnName)
	{
		table = tableName;
		column = columnName;
	}

	public void setTitles(String x, String y)
	{
		// Nulls become "" because drawOverlay measures and draws both titles, and
		// Graphics.drawString throws on a null string.
		xTitle = x == null ? "" : x;
		yTitle = y == null ? "" : y;
	}

	/**
	 * Returns the header indices {offset, label}, or null when there is no ensemble or either
	 * entry is not found (index below 0). Callers treat null as nothing to draw or measure.
	 */
	protected int[] entries()
	{
		if (ensemble == null)
			return null;
		int x = ensemble.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, Tools_Ensemble.OffsetColumn);
		int y = ensemble.dictionary().getEntryIndex_ReturnInvalid(table, column);
		return x < 0 || y < 0 ? null : new int[] { x, y };
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return mode; }
	/**
	 * The layer widens the x and y ranges only through expandRanges; this leaves the value range
	 * unchanged.
	 */
	@Override public void expandValueRange(Range_Double range, int mode) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		int[] e = entries();
		// Drawing happens only in pass 0; any other pass returns without painting.
		if (e == null || context.drawPass != 0)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		g.setColor(color);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			double y = ensemble.trace(i).header().getDouble(e[1]);
			// Uses the same cut as expandRanges: a value of -9999.0 is skipped, while -9998.5 is
			// plotted.
			if (y > -9999.0)
				LinePlot.drawSymbol(g, symbol, s.toPixelX(ensemble.trace(i).header().getDouble(e[0]) + offset), s.toPixelY(y), pointSize, filled);
		}
	}

	@Override
	public void drawOverlay(DrawContext context)
	{
		Graphics2D g = context.graphics;
		FontMetrics fm = g.getFontMetrics();
		java.awt.Rectangle area = context.styles.getArea();
		g.setColor(Color.black);
		// The x title's right edge sits 4 px inside the area. For example, with the area at x 0
		// and width 400, a 50 px title starts at 346. Its baseline is 4 px above the bottom, and
		// the y title's baseline is ascent plus 2 px below the top.
		g.drawString(xTitle, area.x + area.width - fm.stringWidth(xTitle) - 4, area.y + area.height - 4);
		g.drawString(yTitle, area.x + 4, area.y + fm.getAscent() + 2);
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		int[] e = entries();
		// The null test in the loop condition makes the loop run zero times when a column is
		// missing.
		for (int i = 0; e != null && i < ensemble.traceCount(); i++)
		{
			double y = ensemble.trace(i).header().getDouble(e[1]);
			if (y <= -9999.0)
				continue;
			// The offset is added here as it is in draw, so the range covers the drawn positions.
			rangeX.expandRange(ensemble.trace(i).header().getDouble(e[0]) + offset);
			rangeY.expandRange(y);
		}
	}
}
