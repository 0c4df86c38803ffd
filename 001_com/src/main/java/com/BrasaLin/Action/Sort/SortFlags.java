package com.BrasaLin.Action.Sort;

// whether the sort actions run on a fresh (not yet sorted) project
public class SortFlags
{
	protected static boolean sorted = false;

	public static boolean isFresh()
	{
		return !sorted;
	}
}
