package com.BrasaLin;

// The item selected in a panel: its index and name.
public class SelectionItem
{
	public final int index;
	public final String name;

	public SelectionItem(int index, String name)
	{
		this.index = index;
		this.name = name;
	}
}
