package com.BrasaLin;

// Hears that the range of a range model changed.
public interface RangeListener
{
	void onRangeChanged(RangeModel source);
}
