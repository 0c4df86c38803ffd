package com.BrasaLin;

// The chart view that a draw event comes from.
public class GraphContext
{
	public final ChartView view;

	public GraphContext(ChartView view)
	{
		this.view = view;
	}
}
