package com.BrasaLin.Seismic.Echos;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import java.util.ArrayList;

// the gather headers copied into the ensemble's trace headers (under one table, kept with the traces when keep is set): where
// each is found in the gather, its type (ValueType), the trace-header column it goes to and the value used when the gather lacks it
public class Guards
{
	public static class Entry
	{
		public String name;
		public int gatherIndex = -1, headerKey = -1;
		public int valueType = 0;
		public boolean found = false;
		public double defaultValue;

		public Entry(String name, double defaultValue)
		{
			this.name = name;
			this.defaultValue = defaultValue;
		}
	}

	protected final String table;
	public final boolean keep;
	protected final ArrayList<Entry> entries = new ArrayList<Entry>();

	public Guards(String table, boolean keep)
	{
		this.table = table;
		this.keep = keep;
	}

	public void add(String name, double defaultValue)
	{
		entries.add(new Entry(name, defaultValue));
	}

	public int getSize()
	{
		return entries.size();
	}

	public Entry getEntry(int index)
	{
		return entries.get(index);
	}

	// gives each header its column in the dictionary
	public void setDictionary(EnsembleHeaderDictionary dictionary)
	{
		for (Entry entry : entries)
			entry.headerKey = dictionary.addEntry(table, entry.name, DataType.Double);
	}
}
