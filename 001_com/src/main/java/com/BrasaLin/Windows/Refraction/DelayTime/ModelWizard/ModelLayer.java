/*
 * Builds elevation profiles along a straight line on the map and draws them as coloured polylines.
 * compute samples 101 evenly spaced points from start to end and finds, for each, the nearest row
 * of the shot or receiver table by plain distance. It then reads each layer's valid Elevation
 * values at those rows, scaled. draw and expandRanges use the stored profiles, with distance along
 * the line as x, so nothing appears until compute has run.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

// A cross-section of a delay-time model along a line on the map: the elevation of each layer at the shot (or the
// receiver) nearest to each of a number of points on the line, drawn against the distance along the line.
public class ModelLayer implements Drawable
{
	protected static final int pointCount = 100;
	protected static final Color[] colors = { Color.blue, Color.red, Color.green.darker(), Color.magenta, Color.orange };
	public double startX, startY, endX, endY;
	protected ArrayList<double[]> profiles = new ArrayList<double[]>();
	protected double length = 0;

	public void compute(ArrayHelper model, double x1, double y1, double x2, double y2, boolean receivers, double scale)
	{
		startX = x1;
		startY = y1;
		endX = x2;
		endY = y2;
		profiles.clear();
		// The end points and length are kept even when compute returns early, so the line can
		// still be drawn on a map while the profiles stay empty.
		length = Math.hypot(x2 - x1, y2 - y1);
		RefractionModel project = RefractionModel.getInstance();
		Table_Abstract table = receivers ? project.receiverTable() : project.shotTable();
		if (model == null || table == null || table.row_count() < 1)
			return;
		int cx = table.column_indexOfColumn(Tools_Ensemble.XColumn), cy = table.column_indexOfColumn(Tools_Ensemble.YColumn);
		int[] nearest = new int[pointCount + 1];
		for (int p = 0; p <= pointCount; p++)
		{
			// Sample p lies at fraction p/100 of the line; with start (0,0) and end (1000,0), p =
			// 25 is at (250,0). Each point scans every table row, so the cost is 101 times the row
			// count.
			double x = x1 + (x2 - x1) * p / pointCount, y = y1 + (y2 - y1) * p / pointCount, best = Double.MAX_VALUE;
			for (int row = 0; row < table.row_count(); row++)
			{
				double d = Math.hypot(table.getDouble(row, cx) - x, table.getDouble(row, cy) - y);
				if (d < best)
				{
					best = d;
					nearest[p] = row;
				}
			}
		}
		for (int r = 0; r < model.size(); r++)
		{
			// Layers without an Elevation slot, or whose elevation is not yet complete, add no
			// profile, so profile k need not be layer k.
			ModelNode node = model.get(r).getNode(ModelSlot.Elevation);
			if (node == null || !node.isValid())
				continue;
			double[] values = receivers ? node.getReceiverValues() : node.getShotValues();
			double[] profile = new double[pointCount + 1];
			for (int p = 0; p <= pointCount; p++)
				profile[p] = nearest[p] < values.length ? scale * values[nearest[p]] : 0;
			profiles.add(profile);
		}
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return mode; }
	@Override public void drawOverlay(DrawContext context) { }
	@Override public void expandValueRange(Range_Double range, int mode) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		// Profiles are drawn only in drawing pass 0.
		if (context.drawPass != 0)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		for (int k = 0; k < profiles.size(); k++)
		{
			double[] profile = profiles.get(k);
			// Five colours are cycled, so the sixth profile is blue again.
			g.setColor(colors[k % colors.length]);
			for (int p = 1; p <= pointCount; p++)
				g.drawLine(s.toPixelX(length * (p - 1) / pointCount), s.toPixelY(profile[p - 1]), s.toPixelX(length * p / pointCount), s.toPixelY(profile[p]));
		}
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		if (profiles.isEmpty())
			return;
		// The x range is the whole line from 0 to its length, and y covers every sample of every
		// profile.
		rangeX.expandRange(0);
		rangeX.expandRange(length);
		for (double[] profile : profiles)
			for (double v : profile)
				rangeY.expandRange(v);
	}
}
