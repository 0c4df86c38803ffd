package com.BrasaLin;

// How a pick line of a text file names its trace: the trace-table columns that make up its key.
public enum TraceKey
{
	FFID("FFID", "Channel"),
	FFIDPointNumber("FFID", "ReceiverPoint"),
	Coords("ShotX", "ShotY", "ReceiverX", "ReceiverY"),
	LinePoint("ShotLine", "ShotPoint", "ReceiverLine", "ReceiverPoint"),
	CombinedLinePoint("ShotLinePoint", "ReceiverLinePoint");

	public final String[] columns;

	TraceKey(String... columns)
	{
		this.columns = columns;
	}
}
