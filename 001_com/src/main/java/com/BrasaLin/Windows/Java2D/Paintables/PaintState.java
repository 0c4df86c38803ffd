/*
 * In draw pass 1, marks a map cell with a red cross and the selected traces of a gather with small
 * circles. pickPlane decides which station of each trace is plotted: the receiver for a shot
 * gather, the shot for a receiver gather. drawOverlay links each plotted station to the trace's
 * other station. Positions come from the trace headers through the ensemble's dictionary, using
 * the xName and yName entries. Only traces whose paintInfo is selected are drawn, orange when
 * highlighted and blue otherwise.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.Color;
import java.awt.Graphics2D;

// The gather being picked on the picking map: its stations (receivers of a shot gather, shots of a receiver gather)
// with lines to the gather's station when drawOverlay is set, filled when fillEnabled, numbered when labelsOn;
// and a cross at the map cell (x, y) when it is set (not -9999).
public class PaintState implements Drawable
{
	public Ensemble ensemble;
	public PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	public boolean drawOverlay = false, fillEnabled = false, labelsOn = false;
	/**
	 * -9999 in either coordinate means no cell is marked.
	 */
	public int x = -9999, y = -9999;
	public String xName = Tools_Ensemble.XColumn, yName = Tools_Ensemble.YColumn;

	@Override public boolean needsRedraw(int mode) { return false; }
	/**
	 * Draw order equals the mode passed in.
	 */
	@Override public int getDrawOrder(int mode) { return mode; }
	@Override public void drawOverlay(DrawContext context) { }
	@Override public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode) { }
	@Override public void expandValueRange(Range_Double range, int mode) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		if (context.drawPass != 1)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		// The cross reaches 6 pixels each way from the cell's pixel position.
		if (x != -9999 && y != -9999)
		{
			g.setColor(Color.red);
			g.drawLine(s.toPixelX(x) - 6, s.toPixelY(y), s.toPixelX(x) + 6, s.toPixelY(y));
			g.drawLine(s.toPixelX(x), s.toPixelY(y) - 6, s.toPixelX(x), s.toPixelY(y) + 6);
		}
		if (ensemble == null || ensemble.traceCount() < 1)
			return;
		EnsembleHeaderDictionary d = ensemble.dictionary();
		// Any plane other than Receiver is handled as Shot here.
		String near = pickPlane == PickPlaneEnum.Receiver ? Tools_Ensemble.ShotTable : Tools_Ensemble.ReceiverTable;
		String far = pickPlane == PickPlaneEnum.Receiver ? Tools_Ensemble.ReceiverTable : Tools_Ensemble.ShotTable;
		int nx = d.getEntryIndex_ReturnInvalid(near, xName), ny = d.getEntryIndex_ReturnInvalid(near, yName);
		int fx = d.getEntryIndex_ReturnInvalid(far, xName), fy = d.getEntryIndex_ReturnInvalid(far, yName);
		// Without the plotted station's coordinates nothing but the cross is drawn; missing
		// far-station coordinates only drop the connecting lines.
		if (nx < 0 || ny < 0)
			return;
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			if (!ensemble.trace(i).paintInfo.selected)
				continue;
			int px = s.toPixelX(ensemble.trace(i).header().getDouble(nx)), py = s.toPixelY(ensemble.trace(i).header().getDouble(ny));
			g.setColor(ensemble.trace(i).paintInfo.highlighted ? Color.orange : Color.blue);
			if (drawOverlay && fx >= 0 && fy >= 0)
				g.drawLine(px, py, s.toPixelX(ensemble.trace(i).header().getDouble(fx)), s.toPixelY(ensemble.trace(i).header().getDouble(fy)));
			if (fillEnabled)
				g.fillOval(px - 3, py - 3, 6, 6);
			else
				g.drawOval(px - 3, py - 3, 6, 6);
			if (labelsOn)
				g.drawString(Integer.toString(i), px + 4, py - 4);
		}
	}
}
