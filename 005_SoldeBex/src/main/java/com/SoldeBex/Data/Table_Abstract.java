/*
 * Holds an in-memory column table in which each column is a named, typed Column_Abstract kept at
 * rowCount rows. Every get and put goes through cell, which checks the row. Columns parked by
 * moveColumnsToUnusedStorage are reused by column_append when both name and type match. Tables are
 * exchanged with ensembles by matching header dictionary entries under this table's name. A table
 * is stored either as delimited text or as a binary stream that saveBinary writes and readBinary
 * reads back in the same order.
 */
package com.SoldeBex.Data;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Map.HashMap_Integer;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public abstract class Table_Abstract
{
	protected String name = "";
	protected int rowCount = 0;
	protected ArrayList<ColumnEntry> columns = new ArrayList<ColumnEntry>();
	protected ArrayList<ColumnEntry> unusedColumns = new ArrayList<ColumnEntry>();

	/**
	 * Binds a column name and type to its storage: Float and FloatIBM share a Column_Double made
	 * with true, Double gets one made with false, and any other non-Text type gets Column_Long.
	 */
	protected static class ColumnEntry
	{
		public final String name;
		public final DataType type;
		public final Column_Abstract values;

		public ColumnEntry(String name, DataType type)
		{
			this.name = name;
			this.type = type;
			switch (type)
			{
				case Text: values = new Column_Text(); break;
				case Float: case FloatIBM: values = new Column_Double(true); break;
				case Double: values = new Column_Double(false); break;
				default: values = new Column_Long(); break;
			}
		}
	}

	public String name() { return name; }
	public void setName(String name) { this.name = name; }

	/**
	 * Takes the last parked column matching both name and type, otherwise makes a new one. Either
	 * way, the column is cleared and sized to the current rowCount, and its index is returned. A
	 * name already present is appended again, and column_indexOfColumn then finds the first one.
	 */
	public int column_append(String columnName, DataType type)
	{
		ColumnEntry entry = null;
		for (ColumnEntry unused : unusedColumns)
			if (unused.name.equals(columnName) && unused.type == type)
				entry = unused;
		if (entry == null)
			entry = new ColumnEntry(columnName, type);
		// For a reused entry this takes it out of storage so it is not handed out twice; for a new
		// entry it removes nothing.
		unusedColumns.remove(entry);
		entry.values.clear(false);
		entry.values.resize(rowCount);
		columns.add(entry);
		return columns.size() - 1;
	}

	public int column_count() { return columns.size(); }

	public boolean column_exists(String columnName) { return column_indexOfColumn(columnName) >= 0; }

	/**
	 * Linear search that returns the first match, or -1 when the name is missing.
	 */
	public int column_indexOfColumn(String columnName)
	{
		for (int i = 0; i < columns.size(); i++)
			if (columns.get(i).name.equals(columnName))
				return i;
		return -1;
	}

	public ArrayList<String> column_listOfNames()
	{
		ArrayList<String> list = new ArrayList<String>();
		for (ColumnEntry entry : columns)
			list.add(entry.name);
		return list;
	}

	public String column_name(int column) { return columns.get(column).name; }

	// copies the values of a column into another (a Double column added when missing)
	public void column_copy_double(String source, String target)
	{
		// If the source is missing, the target is still created but nothing is copied. Values pass
		// through double, so long values beyond 2^53 lose precision.
		int from = column_indexOfColumn(source), to = column_exists(target) ? column_indexOfColumn(target) : column_append(target, DataType.Double);
		for (int row = 0; from >= 0 && row < row_count(); row++)
			putDouble(row, to, getDouble(row, from));
	}
	public DataType column_type(int column) { return columns.get(column).type; }

	/**
	 * Every column is parked for reuse, but rowCount is left unchanged.
	 */
	public void moveColumnsToUnusedStorage()
	{
		unusedColumns.addAll(columns);
		columns.clear();
	}

	public void deleteColumnsInUnusedStorage() { unusedColumns.clear(); }

	public int row_count() { return rowCount; }

	/**
	 * Grows every column by one row and returns the new row's index, for example 0 for the first
	 * row of an empty table.
	 */
	public int row_increment()
	{
		rowCount++;
		for (ColumnEntry entry : columns)
			entry.values.resize(rowCount);
		return rowCount - 1;
	}

	/**
	 * Columns stay in place; freeMemory is passed on to each column's clear.
	 */
	public void row_clear(boolean freeMemory)
	{
		rowCount = 0;
		for (ColumnEntry entry : columns)
			entry.values.clear(freeMemory);
	}

	/**
	 * An invalid row throws before any column changes, so columns never end up with different
	 * lengths.
	 */
	public void row_delete(int row)
	{
		if (row < 0 || row >= rowCount)
			throw new ArrayIndexOutOfBoundsException(row);
		for (ColumnEntry entry : columns)
			entry.values.delete(row);
		rowCount--;
	}

	/**
	 * Only the row is checked here; an invalid column index throws from ArrayList.get.
	 */
	protected Column_Abstract cell(int row, int column)
	{
		if (row < 0 || row >= rowCount)
			throw new ArrayIndexOutOfBoundsException(row);
		return columns.get(column).values;
	}

	public boolean getBool(int row, int column) { return cell(row, column).getBool(row); }
	public double getDouble(int row, int column) { return cell(row, column).getDouble(row); }
	public float getFloat(int row, int column) { return cell(row, column).getFloat(row); }
	public int getInt(int row, int column) { return cell(row, column).getInt(row); }
	public long getLong(int row, int column) { return cell(row, column).getLong(row); }
	public String getString(int row, int column) { return cell(row, column).getString(row); }

	/**
	 * Only floating columns are rounded: HALF_UP to the given number of decimals, with trailing
	 * zeros then dropped. For example, 1.25 with 1 decimal gives "1.3", and 3.0 with 2 decimals
	 * gives "3".
	 */
	public String getString(int row, int column, int decimals)
	{
		DataType type = column_type(column);
		if (type != DataType.Double && type != DataType.Float && type != DataType.FloatIBM)
			return getString(row, column);
		return new BigDecimal(getDouble(row, column)).setScale(decimals, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	public void putBool(int row, int column, boolean value) { cell(row, column).putBool(row, value); }
	public void putDouble(int row, int column, double value) { cell(row, column).putDouble(row, value); }
	public void putFloat(int row, int column, float value) { cell(row, column).putFloat(row, value); }
	public void putInt(int row, int column, int value) { cell(row, column).putInt(row, value); }
	public void putLong(int row, int column, long value) { cell(row, column).putLong(row, value); }
	public void putString(int row, int column, String value) { cell(row, column).putString(row, value); }

	/**
	 * Probes by reading the value as a double; only a NumberFormatException means false, and any
	 * other failure still propagates.
	 */
	public boolean canConvertToDouble(int row, int column)
	{
		try
		{
			getDouble(row, column);
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Compares each row's string form against row 0, so the result is true for zero or one row.
	 */
	public boolean columnHasSingleValue(String columnName)
	{
		int column = column_indexOfColumn(columnName);
		for (int row = 1; row < rowCount; row++)
			if (!getString(row, column).equals(getString(0, column)))
				return false;
		return true;
	}

	/**
	 * Maps the int value of the first column in each row to that row's index.
	 */
	public HashMap_Integer createMapID()
	{
		HashMap_Integer map = new HashMap_Integer();
		for (int row = 0; row < rowCount; row++)
			map.put(getInt(row, 0), row);
		return map;
	}

	// The key (first column) of the row nearest to (x, y), set by selectNearestSpatialPoint; -1 when none.
	public int selectedShot = -1;

	/**
	 * Squared distances are enough to rank the rows. On a tie the earlier row wins, since only a
	 * strictly smaller distance replaces the best. Without X or Y columns the loop never runs and
	 * -1 remains.
	 */
	public void selectNearestSpatialPoint(double x, double y)
	{
		int cx = column_indexOfColumn(com.SoldeBex.Ensemble.Tools_Ensemble.XColumn), cy = column_indexOfColumn(com.SoldeBex.Ensemble.Tools_Ensemble.YColumn);
		selectedShot = -1;
		double best = Double.MAX_VALUE;
		for (int row = 0; cx >= 0 && cy >= 0 && row < rowCount; row++)
		{
			double dx = getDouble(row, cx) - x, dy = getDouble(row, cy) - y;
			if (dx * dx + dy * dy < best)
			{
				best = dx * dx + dy * dy;
				selectedShot = getInt(row, 0);
			}
		}
	}

	public void exportColumn(String path) throws Exception { exportText(path, "\t"); }

	public void exportCSV(String path) throws Exception { exportText(path, ","); }

	/**
	 * Writes a header line of column names, then one line per row. Values are written as getString
	 * returns them, with no quoting.
	 */
	protected void exportText(String path, String separator) throws Exception
	{
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(path)))
		{
			writer.write(String.join(separator, column_listOfNames()));
			writer.newLine();
			for (int row = 0; row < rowCount; row++)
			{
				for (int column = 0; column < columns.size(); column++)
				{
					if (column > 0)
						writer.write(separator);
					writer.write(getString(row, column));
				}
				writer.newLine();
			}
		}
	}

	/**
	 * The file takes the table's name inside the given directory.
	 */
	public void saveToPath(String directory) throws Exception { saveBinary(new File(directory, name).getPath()); }

	/**
	 * Layout: the name, column count and row count, then for each column its name, its type name
	 * and all its values. Float types are written as 4-byte floats, Double as 8-byte doubles, Text
	 * as UTF strings, and every other type as an 8-byte long.
	 */
	public void saveBinary(String path) throws Exception
	{
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path))))
		{
			out.writeUTF(name);
			out.writeInt(columns.size());
			out.writeInt(rowCount);
			for (int column = 0; column < columns.size(); column++)
			{
				DataType type = column_type(column);
				out.writeUTF(column_name(column));
				out.writeUTF(type.name());
				for (int row = 0; row < rowCount; row++)
				{
					switch (type)
					{
						case Text: out.writeUTF(getString(row, column)); break;
						case Float: case FloatIBM: out.writeFloat(getFloat(row, column)); break;
						case Double: out.writeDouble(getDouble(row, column)); break;
						default: out.writeLong(getLong(row, column)); break;
					}
				}
			}
		}
	}

	/**
	 * rowCount is set before the columns are appended, so column_append sizes each column to it
	 * before its values are put. An unknown type name makes valueOf throw.
	 */
	protected void readBinary(DataInputStream in) throws Exception
	{
		columns.clear();
		unusedColumns.clear();
		name = in.readUTF();
		int columnCount = in.readInt();
		rowCount = in.readInt();
		for (int c = 0; c < columnCount; c++)
		{
			String columnName = in.readUTF();
			DataType type = DataType.valueOf(in.readUTF());
			int column = column_append(columnName, type);
			for (int row = 0; row < rowCount; row++)
			{
				switch (type)
				{
					case Text: putString(row, column, in.readUTF()); break;
					case Float: case FloatIBM: putFloat(row, column, in.readFloat()); break;
					case Double: putDouble(row, column, in.readDouble()); break;
					default: putLong(row, column, in.readLong()); break;
				}
			}
		}
	}

	/**
	 * For each column, returns the dictionary entry under this table's name and the column's name,
	 * or -1 when the ensemble has no such entry.
	 */
	protected int[] headerEntries(Ensemble ensemble) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int[] entries = new int[columns.size()];
		for (int column = 0; column < columns.size(); column++)
			entries[column] = dictionary.containsEntry(name, column_name(column)) ? dictionary.getEntryIndex(name, column_name(column)) : -1;
		return entries;
	}

	/**
	 * Adds one row per trace. Columns with no header entry keep whatever value the fresh row
	 * holds, and all floating types are read as double.
	 */
	public void populateFromEnsemble(Ensemble ensemble) throws Exception
	{
		row_clear(false);
		int[] entries = headerEntries(ensemble);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract header = ensemble.trace(t).header();
			int row = row_increment();
			for (int column = 0; column < columns.size(); column++)
			{
				if (entries[column] < 0)
					continue;
				switch (column_type(column))
				{
					case Text: putString(row, column, header.getString(entries[column])); break;
					case Float: case FloatIBM: case Double: putDouble(row, column, header.getDouble(entries[column])); break;
					default: putLong(row, column, header.getLong(entries[column])); break;
				}
			}
		}
	}

	/**
	 * Appends one trace per row without clearing the ensemble first; columns with no header entry
	 * are skipped.
	 */
	public void fillEnsemble(Ensemble ensemble) throws Exception
	{
		int[] entries = headerEntries(ensemble);
		for (int row = 0; row < rowCount; row++)
		{
			Column_Abstract header = ensemble.addTrace().header();
			for (int column = 0; column < columns.size(); column++)
			{
				if (entries[column] < 0)
					continue;
				switch (column_type(column))
				{
					case Text: header.putString(entries[column], getString(row, column)); break;
					case Float: case FloatIBM: case Double: header.putDouble(entries[column], getDouble(row, column)); break;
					default: header.putLong(entries[column], getLong(row, column)); break;
				}
			}
		}
	}
}
