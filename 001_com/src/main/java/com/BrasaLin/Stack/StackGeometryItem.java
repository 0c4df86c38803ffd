package com.BrasaLin.Stack;

// one station of a stack line's surface: its surface time (ms) and how many traces it holds
public class StackGeometryItem
{
	public int time = 0;
	protected int traceCount = 0;

	public int getTraceCount()
	{
		return traceCount;
	}
}
