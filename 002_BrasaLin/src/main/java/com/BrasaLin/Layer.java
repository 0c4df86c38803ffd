package com.BrasaLin;

import com.SoldeBex.Shared.Range_Double;

// Something a chart view draws: it widens the view's ranges to its extent and paints itself.
public interface Layer
{
	boolean isVisible(int axis);
	int getOffset(int axis);
	void adjustRange(Range_Double range, int axis);
	void adjustRanges(Range_Double xRange, Range_Double yRange, int axis);
	void draw(OtherEvent event, int axis);
	void refresh(OtherEvent event);
}
