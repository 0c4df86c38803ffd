/*
 * A list of stack locations, one per profile, that draws itself: getPickCount adds up the picks of
 * all locations, while draw and expandRanges place each picked location at its list index on x and
 * its position on y.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.Color;
import java.util.ArrayList;

// the picks of a stack line's velocity analysis, a location per profile; drawn over the stack as a mark at each
// picked time
public class PickSet extends ArrayList<StackLocation> implements Drawable
{
	public int getPickCount()
	{
		int count = 0;
		for (StackLocation location : this)
			count += location.getPickCount();
		return count;
	}

	public boolean needsRedraw(int mode) { return true; }
	public int getDrawOrder(int mode) { return 2; }
	public void drawOverlay(DrawContext context) { }
	public void expandValueRange(Range_Double range, int mode) { }

	public void draw(DrawContext context, int mode)
	{
		ChartStyles styles = context.styles;
		context.graphics.setColor(Color.GREEN);
		for (int i = 0; i < size(); i++)
			if (get(i).getPickCount() > 0)
				context.graphics.fillOval(styles.toPixelX(i) - 3, styles.toPixelY(get(i).position) - 3, 7, 7);
	}

	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		// Only picked locations widen the ranges, so an unpicked profile, whose position stays at
		// 0, cannot stretch the time axis down to zero.
		for (int i = 0; i < size(); i++)
			if (get(i).getPickCount() > 0)
			{
				rangeX.expandRange(i);
				rangeY.expandRange(get(i).position);
			}
	}
}
