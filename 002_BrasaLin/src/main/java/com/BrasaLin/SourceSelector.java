package com.BrasaLin;

// A list of data sources (servers or files) to choose from.
public interface SourceSelector
{
	// the source at the index, or "" when there is none
	String sourceAt(int index);
}
