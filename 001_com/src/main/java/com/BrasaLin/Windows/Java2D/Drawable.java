package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.Range_Double;

// Something a Canvas paints in world coordinates; mode is the number it was added with.
public interface Drawable
{
	boolean needsRedraw(int mode);
	int getDrawOrder(int mode);
	void drawOverlay(DrawContext context);
	void draw(DrawContext context, int mode);
	void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode);
	void expandValueRange(Range_Double range, int mode);
}
