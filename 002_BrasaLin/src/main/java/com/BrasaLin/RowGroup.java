package com.BrasaLin;

import java.util.ArrayList;

// The target rows of a join that share a key, and the source row they match.
public class RowGroup
{
	public final int key;
	public final ArrayList<Integer> rows = new ArrayList<Integer>();
	public int firstRow = -1;

	public RowGroup(int key)
	{
		this.key = key;
	}
}
