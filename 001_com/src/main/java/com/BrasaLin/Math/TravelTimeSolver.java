/*
 * Builds a grid of uphole times at one depth around the traces of a refraction plot and draws it
 * as coloured cells. The constructor spans the traces' X and Y with a margin, then asks the plot
 * for an estimate at each node. Drawing and range reporting treat each node as the centre of a
 * square cell.
 */
package com.BrasaLin.Math;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.Uphole.RefractionPlot;
import com.BrasaLin.Refraction.Uphole.RefractionTrace;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.Graphics2D;

// A map of the uphole time (ms) at one depth: on a grid of the given spacing around the uphole surveys, each cell the
// distance-weighted mean of the surveys' times at that depth (weights squared when linear is set).
public class TravelTimeSolver implements Drawable
{
	public double originX, originY, spacing, depth;
	public int countX, countY;
	public float[][] times;

	public TravelTimeSolver(RefractionPlot plot, double spacing, boolean linear, double depth)
	{
		this.spacing = spacing;
		this.depth = depth;
		Range_Double rx = new Range_Double(), ry = new Range_Double();
		for (RefractionTrace trace : plot.traces)
		{
			rx.expandRange(trace.x);
			ry.expandRange(trace.y);
		}
		try
		{
			originX = rx.rangeMin() - 2 * spacing;
			originY = ry.rangeMin() - 2 * spacing;
			// The +5 adds two nodes of margin on each side plus the end node; an X range of 100 at
			// spacing 10 gives ceil(10) + 5 = 15 nodes, from min - 20 to max + 20.
			countX = (int) Math.ceil(rx.range() / spacing) + 5;
			countY = (int) Math.ceil(ry.range() / spacing) + 5;
		}
		catch (Exception e) { countX = countY = 0; }
		times = new float[countX][countY];
		for (int i = 0; i < countX; i++)
			for (int j = 0; j < countY; j++)
			{
				plot.computeSmoothing(originX + i * spacing, originY + j * spacing, depth, linear, spacing);
				// computeSmoothing leaves its result in estimateI, so it is read right after each
				// call, before the next call overwrites it.
				times[i][j] = (float) plot.estimateI;
			}
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return 0; }
	@Override public void drawOverlay(DrawContext context) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		// Cells are drawn only in the first pass.
		if (context.drawPass != 0)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		for (int i = 0; i < countX; i++)
			for (int j = 0; j < countY; j++)
			{
				if (!context.colorMap.isDrawn(times[i][j]))
					continue;
				// The node sits at the cell centre, so the cell starts half a spacing before it.
				double x = originX + (i - 0.5) * spacing, y = originY + (j - 0.5) * spacing;
				int px1 = s.toPixelX(x), px2 = s.toPixelX(x + spacing), py1 = s.toPixelY(y), py2 = s.toPixelY(y + spacing);
				g.setColor(context.colorMap.getColor(times[i][j]));
				// Min and abs allow for a pixel axis that runs opposite to the map axis; the extra
				// pixel closes gaps between neighbouring cells.
				g.fillRect(Math.min(px1, px2), Math.min(py1, py2), Math.abs(px2 - px1) + 1, Math.abs(py2 - py1) + 1);
			}
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		if (countX < 1 || countY < 1)
			return;
		// The bounds are the outer edges of the drawn cells, half a spacing beyond the first and
		// last nodes.
		rangeX.expandRange(originX - 0.5 * spacing);
		rangeX.expandRange(originX + (countX - 0.5) * spacing);
		rangeY.expandRange(originY - 0.5 * spacing);
		rangeY.expandRange(originY + (countY - 0.5) * spacing);
	}

	@Override
	public void expandValueRange(Range_Double range, int mode)
	{
		// NaN cells are left out of the colour range.
		for (float[] row : times)
			for (float v : row)
				if (!Float.isNaN(v))
					range.expandRange(v);
	}
}
