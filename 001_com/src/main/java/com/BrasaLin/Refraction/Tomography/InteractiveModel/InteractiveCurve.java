/*
 * Keeps hand-picked (offset, time ms) points of a travel-time curve, plots them against absolute
 * offset, and derives a velocity and zero-offset intercept for each segment. addPoint only
 * appends, so finish() must run after the last point for velocity and intercept to match the
 * sorted list; draw labels only segments that still have a velocity.
 */
package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

// A travel-time curve drawn by hand as (offset, time ms) points: finish() sorts them by offset and gives each segment
// its velocity (offset units per second) and the time it meets zero offset at (intercept).
public class InteractiveCurve implements Drawable
{
	public boolean active = true;
	protected ArrayList<double[]> points = new ArrayList<double[]>();
	public double[] velocity = new double[0], intercept = new double[0];

	public void clear()
	{
		points.clear();
		velocity = intercept = new double[0];
	}

	public void addPoint(double offset, double time) { points.add(new double[] { offset, time }); }

	public void finish()
	{
		// Sorting by absolute offset folds both sides of the shot onto one branch, so segment i
		// joins the i-th and (i+1)-th nearest points.
		points.sort((a, b) -> Double.compare(Math.abs(a[0]), Math.abs(b[0])));
		int n = Math.max(0, points.size() - 1);
		velocity = new double[n];
		intercept = new double[n];
		for (int i = 0; i < n; i++)
		{
			double[] a = points.get(i), b = points.get(i + 1);
			double dx = Math.abs(b[0]) - Math.abs(a[0]), dt = b[1] - a[1];
			// Times are in ms, hence the 1000: points (0, 0) and (100, 50) give 2000; a flat or
			// falling segment gets 0.
			velocity[i] = dt > 0 ? 1000.0 * dx / dt : 0;
			// Extends the segment back to zero offset: (100, 50) to (300, 130) gives 50 - 100 * 80
			// / 200 = 10 ms; points at equal offsets keep the first time.
			intercept[i] = dx != 0 ? a[1] - Math.abs(a[0]) * dt / dx : a[1];
		}
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return 2; }
	@Override public void drawOverlay(DrawContext context) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		if (context.drawPass != 0 || points.isEmpty())
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		g.setColor(active ? Color.magenta : Color.blue);
		g.setStroke(new BasicStroke(2));
		for (int i = 0; i < points.size(); i++)
		{
			double[] p = points.get(i);
			int x = s.toPixelX(Math.abs(p[0])), y = s.toPixelY(p[1]);
			g.fillRect(x - 2, y - 2, 5, 5);
			if (i == 0)
				continue;
			double[] q = points.get(i - 1);
			int qx = s.toPixelX(Math.abs(q[0])), qy = s.toPixelY(q[1]);
			g.drawLine(qx, qy, x, y);
			// Segments added since the last finish() and those with velocity 0 get no label.
			if (i - 1 < velocity.length && velocity[i - 1] > 0)
				g.drawString(String.valueOf(Math.round(velocity[i - 1])), (qx + x) / 2 + 4, (qy + y) / 2 - 4);
		}
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		for (double[] p : points)
		{
			rangeX.expandRange(Math.abs(p[0]));
			rangeY.expandRange(p[1]);
		}
		// Including time 0 keeps the time axis starting at zero.
		if (!points.isEmpty())
			rangeY.expandRange(0.0);
	}

	@Override public void expandValueRange(Range_Double range, int mode) { }
}
