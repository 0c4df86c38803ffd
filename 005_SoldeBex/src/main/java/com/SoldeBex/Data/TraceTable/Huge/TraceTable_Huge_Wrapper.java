package com.SoldeBex.Data.TraceTable.Huge;

import com.SoldeBex.Data.TraceTable.ITraceTable_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class TraceTable_Huge_Wrapper implements ITraceTable_Wrapper
{
	protected final String directory;
	protected String name;
	protected TraceTable_Huge table;
	protected final HashMap<String, TreeMap<Integer, RowList>> indexers = new HashMap<String, TreeMap<Integer, RowList>>();

	protected static class RowList
	{
		long[] rows = new long[4];
		int count;

		void add(long row)
		{
			if (count == rows.length) rows = Arrays.copyOf(rows, 2 * count);
			rows[count++] = row;
		}
	}

	// opens the trace table kept in a directory
	public TraceTable_Huge_Wrapper(String directory) throws Exception
	{
		this.directory = directory;
		File[] files = new File(directory).listFiles((dir, file) -> file.endsWith(TraceTable_Huge.HeaderExtension));
		if (files == null || files.length == 0) throw new Exception(directory);
		String file = files[0].getName();
		name = file.substring(0, file.length() - TraceTable_Huge.HeaderExtension.length());
		table = new TraceTable_Huge(directory, name);
	}

	@Override
	public TraceTable_Huge traceTable()
	{
		return table;
	}

	// reopens the table as written on disk and drops the indexes built on its columns
	public void recreateIndexers() throws Exception
	{
		table.saveCurrentSection();
		table = new TraceTable_Huge(directory, name);
		indexers.clear();
	}

	protected TreeMap<Integer, RowList> indexer(String column) throws Exception
	{
		TreeMap<Integer, RowList> index = indexers.get(column);
		if (index != null) return index;
		index = new TreeMap<Integer, RowList>();
		int c = table.column_indexOfColumn(column);
		for (long row = 0; row < table.rowCount(); row++)
		{
			int value = table.getInt(row, c);
			RowList list = index.get(value);
			if (list == null) index.put(value, list = new RowList());
			list.add(row);
		}
		indexers.put(column, index);
		return index;
	}

	// adds a trace for each row whose value in the column lies within [first, last]
	public void populateEnsemble(Ensemble ensemble, String column, int first, int last) throws Exception
	{
		for (Map.Entry<Integer, RowList> entry : indexer(column).subMap(first, true, last, true).entrySet())
		{
			table.populateEnsemble(ensemble, entry.getValue().rows, entry.getValue().count);
		}
	}

	// writes the column's values, one line per trace, to <directory>/<column>.txt; a missing column is added
	// (filled with zeros) when 'create' is set, and nothing is written otherwise
	public void exportColumn(String column, boolean create) throws Exception
	{
		if (!table.column_exists(column))
		{
			if (!create) return;
			table.column_append(column, com.SoldeBex.Data.DataType.Float);
		}
		int c = table.column_indexOfColumn(column);
		try (java.io.PrintWriter out = new java.io.PrintWriter(new java.io.BufferedWriter(new java.io.FileWriter(new File(directory, column + ".txt")))))
		{
			for (long row = 0; row < table.rowCount(); row++)
				out.println(table.getString(row, c));
		}
	}
}
