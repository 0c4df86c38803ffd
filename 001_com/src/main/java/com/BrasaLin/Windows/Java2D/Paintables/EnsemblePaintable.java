/*
 * Plots each trace of the ensemble at the midpoint of its shot and receiver coordinates, read from
 * the trace headers through the ensemble's header dictionary. midpoints computes the positions
 * anew on each call. Both draw (pass 0 only) and expandRanges use it. So hiding the layer, or a
 * dictionary lacking any of the four coordinate entries, removes both the dots and their
 * contribution to the axis ranges.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;

// The midpoints between shot and receiver of the traces of an ensemble, on a map.
public class EnsemblePaintable implements Drawable
{
	/**
	 * Read on every draw and range call, so assigning a different ensemble takes effect on the
	 * next repaint.
	 */
	public Ensemble ensemble;
	public boolean visible = true;
	public Color color = Color.blue;

	// Midpoint x and y of each trace that has shot and receiver coordinates, or null.
	protected double[][] midpoints()
	{
		if (ensemble == null || !visible) return null;
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int sx = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.XColumn);
		int sy = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.YColumn);
		int rx = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.XColumn);
		int ry = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.YColumn);
		// All four coordinate entries are needed; a negative index from
		// getEntryIndex_ReturnInvalid means the entry is absent, and then the layer shows nothing.
		if (sx < 0 || sy < 0 || rx < 0 || ry < 0) return null;
		double[][] points = new double[2][ensemble.traceCount()];
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			EnsembleTrace t = ensemble.trace(i);
			// Example: shot x 100 and receiver x 300 give a midpoint x of 200; y is averaged the
			// same way on the next line.
			points[0][i] = 0.5 * (t.header().getDouble(sx) + t.header().getDouble(rx));
			points[1][i] = 0.5 * (t.header().getDouble(sy) + t.header().getDouble(ry));
		}
		return points;
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return 1; }
	@Override public void drawOverlay(DrawContext context) { }
	@Override public void expandValueRange(Range_Double range, int mode) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		double[][] p = context.drawPass == 0 ? midpoints() : null;
		if (p == null) return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		g.setColor(color);
		// Dots are 5 pixels wide, centred on the midpoint by the -2 offset.
		for (int i = 0; i < p[0].length; i++) g.fillOval(s.toPixelX(p[0][i]) - 2, s.toPixelY(p[1][i]) - 2, 5, 5);
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		double[][] p = midpoints();
		if (p == null) return;
		for (int i = 0; i < p[0].length; i++)
		{
			rangeX.expandRange(p[0][i]);
			rangeY.expandRange(p[1][i]);
		}
	}
}
