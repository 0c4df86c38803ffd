// Stand-in for the seismic-processing system's Java API (a native host program that is not available): a query for the shot (left) or receiver (right) records of a line. It finds no entries.
package com.BrasaLin.Echos;

import java.util.ArrayList;
import java.util.List;

public class LineQuery
{
	private final List<QueryEntry> entries = new ArrayList<>();

	public static LineQuery defaultLeft()
	{
		return new LineQuery();
	}

	public static LineQuery defaultRight()
	{
		return new LineQuery();
	}

	public List<QueryEntry> getEntries()
	{
		return entries;
	}
}
