package com.BrasaLin;

// A table cell value that belongs to a near-surface model, whose views are refreshed when the cell is used.
public interface ValueHolder
{
	EditFlags getTarget();
}
