package com.BrasaLin.Seismic.Echos;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;

import java.util.ArrayList;
import java.util.List;

// The header fields of a gather copied into ensemble headers: each column of the table names a gather attribute,
// bound to its index and type in the gather and to its entry in the ensemble dictionary.
public class ColumnSet
{
	public static class ColumnEntry
	{
		public String name;
		public HeaderField field;
		public int gatherIndex = -1, column = -1;
		public int valueType = -1;
		public boolean bound = false;
		public double defaultValue = -9999.0;
	}

	private static int[] columnIndexes = new int[0];
	protected String table;
	protected ArrayList<ColumnEntry> columns = new ArrayList<ColumnEntry>();

	public ColumnSet(String table, List<HeaderField> fields)
	{
		this.table = table;
		for (HeaderField field : fields)
		{
			ColumnEntry entry = new ColumnEntry();
			entry.name = field.name;
			entry.field = field;
			columns.add(entry);
		}
	}

	public int getColumnCount() { return columns.size(); }
	public ColumnEntry getColumn(int index) { return columns.get(index); }

	// adds the columns to the dictionary and keeps their entry indices
	public void bindDictionary(EnsembleHeaderDictionary dictionary)
	{
		for (ColumnEntry entry : columns)
			entry.column = dictionary.addEntry(table, entry.name, entry.field.dataType);
	}

	public static int[] columnIndexes() { return columnIndexes; }
	public static void setColumnIndexes(int[] indexes) { columnIndexes = indexes; }
}
