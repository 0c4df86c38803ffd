package com.BrasaLin.Job;

// a span [start, end] of a job's work
public class Range
{
	public long start, end;

	public Range(long start, long end)
	{
		this.start = start;
		this.end = end;
	}
}
