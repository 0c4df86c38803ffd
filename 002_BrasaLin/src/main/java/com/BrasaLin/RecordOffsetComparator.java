package com.BrasaLin;

import java.util.Comparator;

// Orders records by their offset.
public class RecordOffsetComparator implements Comparator<GlobalFlags>
{
	@Override
	public int compare(GlobalFlags a, GlobalFlags b)
	{
		return Long.compare(a.offset, b.offset);
	}
}
