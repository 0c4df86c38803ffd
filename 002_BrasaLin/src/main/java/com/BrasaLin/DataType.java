package com.BrasaLin;

// What a data window lists: the trace table or the picks.
public enum DataType
{
	Traces, Picks
}
