// Stand-in for the seismic-processing system's Java API (a native host program that is not available): a list of strings handed to the system.
package com.BrasaLin.Echos;

import java.util.ArrayList;
import java.util.List;

public class XtStringList
{
	private final List<String> items = new ArrayList<>();

	public void add(String item)
	{
		items.add(item);
	}
}
