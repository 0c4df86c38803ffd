package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

// A layered model at one location: velocities (m/s) of the layers from the top, thicknesses (m) of all but the last.
// Drawn in an offset-time view as its first-arrival curve: the earliest head wave of the layers, plus the static
// shift (ms) when that is enabled.
public class ModelLayer implements Drawable
{
	public double[] velocities = new double[0];
	public double[] thicknesses = new double[0];
	public boolean enabled = true, shiftEnabled = false;
	public double shiftValue = 0;
	public Color color = Color.BLUE;
	protected boolean changed = false;

	public ModelLayer()
	{
	}

	public ModelLayer(double velocity)
	{
		velocities = new double[] { velocity };
	}

	public void setModelChanged(boolean changed) { this.changed = changed; }
	public boolean hasChanges() { return changed; }

	// intercept time (ms) of the head wave along the top of layer n
	public double intercept(int n)
	{
		double t = 0;
		for (int j = 0; j < n && j < thicknesses.length; j++)
		{
			double a = 1 / (velocities[j] * velocities[j]) - 1 / (velocities[n] * velocities[n]);
			if (a > 0)
				t += 2 * thicknesses[j] * Math.sqrt(a);
		}
		return 1000.0 * t;
	}

	// the first-arrival time (ms) at an offset (m)
	public double timeAt(double offset)
	{
		double best = Double.MAX_VALUE;
		for (int n = 0; n < velocities.length; n++)
		{
			if (velocities[n] > 0)
				best = Math.min(best, intercept(n) + 1000.0 * Math.abs(offset) / velocities[n]);
		}
		if (best == Double.MAX_VALUE)
			return Double.NaN;
		return shiftEnabled ? best + shiftValue : best;
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return mode; }
	@Override public void drawOverlay(DrawContext context) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		if (!enabled || context.drawPass != 1 || velocities.length < 1)
			return;
		Graphics2D g = context.graphics;
		g.setColor(color);
		g.setStroke(new BasicStroke(2));
		double x0 = Math.max(0, context.styles.visibleMinX()), x1 = context.styles.visibleMaxX();
		int steps = 200, lastX = 0, lastY = 0;
		for (int i = 0; i <= steps; i++)
		{
			double x = x0 + (x1 - x0) * i / steps;
			int px = context.styles.toPixelX(x), py = context.styles.toPixelY(timeAt(x));
			if (i > 0)
				g.drawLine(lastX, lastY, px, py);
			lastX = px;
			lastY = py;
		}
	}

	@Override public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode) { }
	@Override public void expandValueRange(Range_Double range, int mode) { }
}
