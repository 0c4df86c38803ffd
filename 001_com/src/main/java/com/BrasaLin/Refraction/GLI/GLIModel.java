package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.HashMap;

// The layered models of a GLI session, one per node of a map grid; the selected location's node holds the
// layer being edited. Drawn on a map as the nodes that have a model, the selected one in red.
public class GLIModel implements Drawable
{
	protected HashMap<Long, ModelLayer> layers = new HashMap<Long, ModelLayer>();
	protected HashMap<Long, double[]> nodes = new HashMap<Long, double[]>();
	protected ModelLayer current = null;

	public ModelLayer getLayer() { return current; }

	// selects the grid node (of the spacing) nearest to a map location; a node without a model gets one of a
	// single layer of the velocity
	public void setLocation(double x, double y, double velocity, double spacing)
	{
		long ix = Math.round(x / spacing), iy = Math.round(y / spacing);
		long key = (ix << 32) ^ (iy & 0xffffffffL);
		current = layers.get(key);
		if (current == null)
		{
			current = new ModelLayer(velocity);
			layers.put(key, current);
			nodes.put(key, new double[] { ix * spacing, iy * spacing });
		}
	}

	// the edited layer has changed: its thicknesses must match its velocities
	public void refresh()
	{
		if (current == null)
			return;
		int n = Math.max(0, current.velocities.length - 1);
		if (current.thicknesses.length != n)
			current.thicknesses = java.util.Arrays.copyOf(current.thicknesses, n);
		current.setModelChanged(true);
	}

	public void reset()
	{
		layers.clear();
		nodes.clear();
		current = null;
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return mode; }
	@Override public void drawOverlay(DrawContext context) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		if (context.drawPass != 1)
			return;
		Graphics2D g = context.graphics;
		for (Long key : nodes.keySet())
		{
			double[] p = nodes.get(key);
			g.setColor(layers.get(key) == current ? Color.red : Color.blue);
			g.fillRect(context.styles.toPixelX(p[0]) - 3, context.styles.toPixelY(p[1]) - 3, 7, 7);
		}
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		for (double[] p : nodes.values())
		{
			rangeX.expandRange(p[0]);
			rangeY.expandRange(p[1]);
		}
	}

	@Override public void expandValueRange(Range_Double range, int mode) { }
}
