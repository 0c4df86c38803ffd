/*
 * Keeps one location's uphole picks, sorted by depth, and turns them into two profiles on evenly
 * spaced depths: the averaged time (I) and the interval velocity from its slope (J).
 * computeProfiles sorts the picks, fills both arrays and sets step, which valueIAt, valueJAt, draw
 * and expandRanges use to map indices to depths, so they match the picks only after it has run.
 */
package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Comparator;

// an uphole survey at one location: its picks (depth, time) and, on a regular depth axis, the smoothed time (I) and the
// interval velocity (J, depth units per second)
public class RefractionTrace implements Drawable
{
	public double x, y, z, height;
	public ArrayList<RefractionPick> picks = new ArrayList<RefractionPick>();
	public double[] valuesI = new double[0], valuesJ = new double[0];
	/**
	 * Depth between profile samples; 1 until computeProfiles sets it.
	 */
	protected double step = 1;

	public RefractionTrace(double x, double y, double height)
	{
		this.x = x;
		this.y = y;
		this.z = this.height = height;
	}

	public void addPick(double depth, double time)
	{
		picks.add(new RefractionPick(depth, time));
	}

	public void refresh()
	{
		// timeAt walks the picks in this order.
		picks.sort(Comparator.comparingDouble(p -> p.depth));
	}

	public double getMaxDepth()
	{
		double max = 0;
		for (RefractionPick pick : picks)
			max = Math.max(max, pick.depth);
		return max;
	}

	// time at a depth, linear between picks (and from time zero at the surface)
	protected double timeAt(double depth)
	{
		double d0 = 0, t0 = 0;
		for (RefractionPick pick : picks)
		{
			if (pick.depth >= depth)
				return pick.depth == d0 ? pick.time : t0 + (depth - d0) * (pick.time - t0) / (pick.depth - d0);
			d0 = pick.depth;
			t0 = pick.time;
		}
		// Below the deepest pick the slope of the last two picks continues: depth 30 gives 8 + 10
		// * 3 / 10 = 11; with no picks the time is 0, with one pick it is that pick's time.
		return picks.size() < 2 ? t0 : t0 + (depth - d0) * (t0 - picks.get(picks.size() - 2).time) / Math.max(1e-9, d0 - picks.get(picks.size() - 2).depth);
	}

	// profiles on count depths from 0 to limit; times averaged over +- smoothing depth
	public void computeProfiles(int count, double limit, double smoothing)
	{
		refresh();
		valuesI = new double[count];
		valuesJ = new double[count];
		// count 5 and limit 20 give step 5 and depths 0 to 20; count 1 gives step limit and a
		// single depth at 0.
		step = limit / Math.max(1, count - 1);
		for (int k = 0; k < count; k++)
		{
			double depth = k * step, sum = 0;
			int n = 0;
			// Samples every step within the window, clipped at the surface.
			for (double d = Math.max(0, depth - smoothing); d <= depth + smoothing + 1e-9; d += Math.max(step, 1e-9), n++)
				sum += timeAt(d);
			// n is at least 1 for a non-negative smoothing, as the first sample lies inside the
			// window.
			valuesI[k] = n > 0 ? sum / n : timeAt(depth);
		}
		for (int k = 0; k < count; k++)
		{
			int a = Math.max(0, k - 1), b = Math.min(count - 1, k + 1);
			double dt = valuesI[b] - valuesI[a];
			// Central difference, one-sided at the ends: times 2, 4, 6 at step 5 give 1000 * 2 * 5
			// / 4 = 2500 in the middle; time that does not increase gives NaN, which draw and
			// expandRanges skip.
			valuesJ[k] = dt > 0 ? 1000.0 * (b - a) * step / dt : Double.NaN;
		}
	}

	public double valueIAt(double depth)
	{
		return at(valuesI, depth);
	}

	public double valueJAt(double depth)
	{
		return at(valuesJ, depth);
	}

	protected double at(double[] values, double depth)
	{
		if (values.length == 0)
			return Double.NaN;
		// Linear between samples and held at the end values outside the profile: step 5 and depth
		// 7 give 40% of the way from sample 1 to sample 2.
		double u = Math.max(0, Math.min(values.length - 1, depth / step));
		// Caps i so i + 1 stays inside the array.
		int i = Math.min((int) u, values.length - 2 < 0 ? 0 : values.length - 2);
		if (values.length == 1)
			return values[0];
		return values[i] + (u - i) * (values[i + 1] - values[i]);
	}

	// drawn against depth: mode 1000 the velocity profile (J), other modes the picks and the time profile (I)
	public boolean needsRedraw(int mode) { return true; }
	public int getDrawOrder(int mode) { return 2; }
	public void drawOverlay(DrawContext context) { }

	public void draw(DrawContext context, int mode)
	{
		ChartStyles styles = context.styles;
		Graphics2D g = context.graphics;
		// The value maps to x and the depth to y, each by a linear scale and offset.
		double sx = styles.getScaleX(), tx = styles.getOffsetX(), sy = styles.getScaleY(), ty = styles.getOffsetY();
		double[] values = mode == 1000 ? valuesJ : valuesI;
		g.setColor(Color.RED);
		for (int k = 1; k < values.length; k++)
			if (Double.isFinite(values[k - 1]) && Double.isFinite(values[k]))
				g.drawLine((int) (sx * values[k - 1] + tx), (int) (sy * step * (k - 1) + ty), (int) (sx * values[k] + tx), (int) (sy * step * k + ty));
		if (mode != 1000)
			for (RefractionPick pick : picks)
				g.drawOval((int) (sx * pick.time + tx) - 3, (int) (sy * pick.depth + ty) - 3, 7, 7);
	}

	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		for (double v : mode == 1000 ? valuesJ : valuesI)
			if (Double.isFinite(v))
				rangeX.expandRange(v);
		if (mode != 1000)
			for (RefractionPick pick : picks)
				rangeX.expandRange(pick.time);
		rangeY.expandRange(0.0);
		// The depth range runs from 0 to the deeper of the last pick and the last profile sample.
		rangeY.expandRange(Math.max(getMaxDepth(), step * Math.max(0, valuesI.length - 1)));
	}

	public void expandValueRange(Range_Double range, int mode) { }
}
