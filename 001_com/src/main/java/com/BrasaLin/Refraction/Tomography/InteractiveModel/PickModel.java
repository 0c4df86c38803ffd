package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

// The branches picked at map locations (nodes); one is active. Drawn on the basemap as the nodes, the active one red.
// commit() puts the picked branches into the project's tomography model as two layers: at each map cell the nodes give,
// weighted by the inverse square of their distance, the refractor's velocity v2 and intercept time; the levels above
// the refractor keep the velocity v1 of the top level, those below take v2, the refractor lying at the depth
// intercept * v1 * v2 / (2 * 1000 * sqrt(v2 * v2 - v1 * v1)).
public class PickModel implements Drawable
{
	protected ArrayList<PickCurve> nodes = new ArrayList<PickCurve>();
	protected PickCurve activeCurve = null;

	public PickCurve getActiveCurve() { return activeCurve; }

	public int getNodeCount()
	{
		int n = 0;
		for (PickCurve c : nodes)
			if (c.velocity > 0)
				n++;
		return n;
	}

	public void reset()
	{
		nodes.clear();
		activeCurve = null;
	}

	// the node within spacing of (x, y) becomes active, or a new one there starting from the given velocity
	public void selectLocation(double x, double y, double velocity, double spacing)
	{
		activeCurve = nearest(x, y, spacing);
		if (activeCurve != null)
			return;
		activeCurve = new PickCurve();
		activeCurve.x = x;
		activeCurve.y = y;
		activeCurve.velocity = velocity;
		activeCurve.active = false;
		nodes.add(activeCurve);
	}

	// removes the node nearest to (x, y)
	public void resetAt(double x, double y)
	{
		PickCurve c = nearest(x, y, Double.MAX_VALUE);
		nodes.remove(c);
		if (c == activeCurve)
			activeCurve = null;
	}

	protected PickCurve nearest(double x, double y, double limit)
	{
		PickCurve best = null;
		double bestDistance = limit;
		for (PickCurve c : nodes)
		{
			double d = Math.hypot(c.x - x, c.y - y);
			if (d <= bestDistance)
			{
				bestDistance = d;
				best = c;
			}
		}
		return best;
	}

	public void update()
	{
		if (activeCurve != null)
			activeCurve.compute();
	}

	// the branch of the active node is picked: it is fitted, and no node stays selected
	public void clearSelection()
	{
		update();
		activeCurve = null;
	}

	public void commit()
	{
		TomographyModel m = RefractionModel.getInstance().tomographyModel();
		if (m == null || getNodeCount() < 1)
			return;
		for (int ix = 0; ix < m.countX; ix++)
			for (int iy = 0; iy < m.countY; iy++)
			{
				double x = m.originX + (ix + 0.5) * m.spacing, y = m.originY + (iy + 0.5) * m.spacing, sum = 0, intercept = 0, weight = 0;
				for (PickCurve c : nodes)
					if (c.velocity > 0)
					{
						double w = 1.0 / (1e-6 + (c.x - x) * (c.x - x) + (c.y - y) * (c.y - y));
						sum += w * c.velocity;
						intercept += w * c.intercept;
						weight += w;
					}
				double v1 = m.velocity[ix + m.countX * iy], v2 = sum / weight;
				double depth = v1 > 0 && v1 < v2 ? intercept / weight * v1 * v2 / (2000.0 * Math.sqrt(v2 * v2 - v1 * v1)) : 0;
				for (int iz = 0; iz < m.countZ; iz++)
					m.velocity[ix + m.countX * (iy + m.countY * iz)] = (float) ((iz + 0.5) * m.spacing < depth ? v1 : v2);
			}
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
		for (PickCurve c : nodes)
		{
			g.setColor(c == activeCurve ? Color.red : c.velocity > 0 ? Color.blue : Color.gray);
			g.fillOval(s.toPixelX(c.x) - 4, s.toPixelY(c.y) - 4, 9, 9);
		}
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		for (PickCurve c : nodes)
		{
			rangeX.expandRange(c.x);
			rangeY.expandRange(c.y);
		}
	}

	@Override public void expandValueRange(Range_Double range, int mode) { }
}
