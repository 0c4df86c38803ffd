/*
 * Stores one picked branch, fits a straight line of time against absolute offset, and caches that
 * line's two end points for drawing. Points are added first, compute() then gives velocity and
 * intercept, and rebuild() makes the drawn line. rebuild must run again after compute or after a
 * change to the reduction settings, since draw reads only the cached lineX and lineT.
 */
package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.SoldeBex.Shared.Range_Double;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

// A first-arrival branch picked at a map location: (offset, time ms) points. compute() fits the line
// time = intercept + |offset| * 1000 / velocity; rebuild() makes the line drawn on the gather, with the times reduced
// by reductionVelocity when reductionEnabled.
public class PickCurve implements Drawable
{
	public boolean active = true, reductionEnabled = false;
	public double reductionVelocity = 0, x = 0, y = 0, velocity = 0, intercept = 0;
	public Color color = Color.blue;
	protected ArrayList<double[]> points = new ArrayList<double[]>();
	protected double[] lineX = new double[0], lineT = new double[0];

	public void clear() { points.clear(); velocity = intercept = 0; }
	public void addPoint(double offset, double time) { points.add(new double[] { offset, time }); }
	/**
	 * A fit needs at least two points.
	 */
	public boolean hasPoints() { return points.size() > 1; }

	public void compute()
	{
		// Least-squares sums over the (|offset|, time) pairs.
		double n = 0, sx = 0, st = 0, sxx = 0, sxt = 0;
		for (double[] p : points)
		{
			double ax = Math.abs(p[0]);
			n++; sx += ax; st += p[1]; sxx += ax * ax; sxt += ax * p[1];
		}
		// Example: (100, 60) and (200, 100) give d = 10000 and slope 0.4 ms per unit, so velocity
		// 2500 and intercept (160 - 120) / 2 = 20 ms; with one point, or all offsets equal, d is
		// 0, velocity 0 and the intercept is the mean time.
		double d = n * sxx - sx * sx, slope = d == 0 ? 0 : (n * sxt - sx * st) / d;
		velocity = slope > 0 ? 1000.0 / slope : 0;
		intercept = n == 0 ? 0 : (st - slope * sx) / n;
	}

	/**
	 * With no velocity the line stays flat at the intercept.
	 */
	public double timeAt(double offset) { return velocity > 0 ? intercept + 1000.0 * Math.abs(offset) / velocity : intercept; }

	protected double shown(double offset, double time)
	{
		// Reduced time: offset 100, time 60 and reduction velocity 2000 show as 60 - 50 = 10 ms.
		return reductionEnabled && reductionVelocity > 0 ? time - 1000.0 * Math.abs(offset) / reductionVelocity : time;
	}

	public void rebuild()
	{
		double lo = Double.MAX_VALUE, hi = -Double.MAX_VALUE;
		for (double[] p : points) { lo = Math.min(lo, p[0]); hi = Math.max(hi, p[0]); }
		if (points.isEmpty())
		{
			lineX = lineT = new double[0];
			return;
		}
		// The line runs between the smallest and largest signed offsets, its end times taken from
		// the fit on absolute offsets.
		lineX = new double[] { lo, hi };
		lineT = new double[] { shown(lo, timeAt(lo)), shown(hi, timeAt(hi)) };
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return 2; }
	@Override public void drawOverlay(DrawContext context) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		if (context.drawPass != 0)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		g.setColor(active ? Color.magenta : color);
		g.setStroke(new BasicStroke(2));
		for (int i = 1; i < lineX.length; i++)
			g.drawLine(s.toPixelX(lineX[i - 1]), s.toPixelY(lineT[i - 1]), s.toPixelX(lineX[i]), s.toPixelY(lineT[i]));
		for (double[] p : points)
			g.fillRect(s.toPixelX(p[0]) - 2, s.toPixelY(shown(p[0], p[1])) - 2, 5, 5);
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		for (double[] p : points)
		{
			rangeX.expandRange(p[0]);
			rangeY.expandRange(shown(p[0], p[1]));
		}
	}

	@Override public void expandValueRange(Range_Double range, int mode) { }
}
