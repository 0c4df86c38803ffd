/*
 * Draws a world-coordinate rectangle in pass 1: a translucent fill, an outline and, when editable,
 * square handles at two opposite corners. The corners may be given in any order, since pixel
 * positions are sorted with min and abs. An x1 below -9999 means no box is set, which the initial
 * -99999 values meet. It adds nothing to the axis ranges.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.SoldeBex.Shared.Range_Double;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

// A rectangle in world coordinates, (x1, y1) - (x2, y2): outlined (solid, or dashed with lineStyle 1), filled with a
// light shade of its colour, corner handles drawn when editable.
public class SelectionBox implements Drawable
{
	public double x1 = -99999.0, y1 = -99999.0, x2 = -99999.0, y2 = -99999.0;
	public Color color = Color.blue;
	public boolean visible = true, filled = true, outlined = true, editable = true;
	public int lineStyle = 0;

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return mode; }
	@Override public void drawOverlay(DrawContext context) { }
	@Override public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode) { }
	@Override public void expandValueRange(Range_Double range, int mode) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		// Only x1 is tested for the unset marker, so setting x1 alone is enough for a box to be
		// drawn.
		if (!visible || context.drawPass != 1 || x1 < -9999.0)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		int px = Math.min(s.toPixelX(x1), s.toPixelX(x2)), py = Math.min(s.toPixelY(y1), s.toPixelY(y2));
		int w = Math.abs(s.toPixelX(x2) - s.toPixelX(x1)), h = Math.abs(s.toPixelY(y2) - s.toPixelY(y1));
		if (filled)
		{
			// Alpha 40 of 255 keeps what lies under the box visible.
			g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 40));
			g.fillRect(px, py, w, h);
		}
		g.setColor(color);
		if (outlined)
		{
			// lineStyle 1 gives 6-pixel dashes with 4-pixel gaps; any other value gives a solid
			// line.
			g.setStroke(lineStyle == 1 ? new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 6, 4 }, 0) : new BasicStroke(1));
			g.drawRect(px, py, w, h);
		}
		if (editable)
		{
			// Handles sit on the top-left and bottom-right pixel corners, 6 pixels square and
			// centred on each corner.
			g.fillRect(px - 3, py - 3, 6, 6);
			g.fillRect(px + w - 3, py + h - 3, 6, 6);
		}
	}
}
