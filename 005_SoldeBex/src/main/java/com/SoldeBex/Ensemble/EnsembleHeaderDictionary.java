/*
 * Keeps an ordered list of header entries, each named by table and column; an entry's position is
 * the index traces use into their header values. Lookups scan linearly and match both names
 * case-insensitively. addEntry never creates duplicates. Entries are only cleared all at once, so
 * existing positions stay stable while entries are added.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.DataType;

import java.util.ArrayList;

public class EnsembleHeaderDictionary
{
	// one trace header value: the table and column it belongs to; the short names stand for the same values
	public static class Entry
	{
		public String Table;
		public String Column;
		public DataType PreferredType;
		/**
		 * Set to the entry's position at creation; assign copies it unchanged.
		 */
		public int Index;
		public String name, description;
		public int index;

		public Entry(String table, String column, DataType type, int entryIndex)
		{
			Table = name = table;
			Column = description = column;
			PreferredType = type;
			Index = index = entryIndex;
		}
	}

	protected ArrayList<Entry> entries = new ArrayList<Entry>();

	public int size()
	{
		return entries.size();
	}

	public Entry getEntry(int index)
	{
		return entries.get(index);
	}

	// index of the entry, added at the end when missing
	public int addEntry(String table, String column, DataType type)
	{
		// Matching ignores case and type: adding "Shot","X" when "SHOT","x" exists returns the old
		// index and keeps the old type.
		int index = getEntryIndex_ReturnInvalid(table, column);
		if (index >= 0)
			return index;
		// The new index equals the previous size; with four entries, it is 4.
		entries.add(new Entry(table, column, type, entries.size()));
		return entries.size() - 1;
	}

	public boolean containsEntry(String table, String column)
	{
		return getEntryIndex_ReturnInvalid(table, column) >= 0;
	}

	public int getEntryIndex(String table, String column)
	{
		int index = getEntryIndex_ReturnInvalid(table, column);
		if (index < 0)
			throw new IllegalArgumentException("No trace header entry " + table + "." + column);
		return index;
	}

	public int getEntryIndex_ReturnInvalid(String table, String column)
	{
		// The first match in list order wins.
		for (int i = 0; i < entries.size(); i++)
		{
			Entry entry = entries.get(i);
			if (entry.Table.equalsIgnoreCase(table) && entry.Column.equalsIgnoreCase(column))
				return i;
		}
		return -1;
	}

	public DataType getPreferredType(String table, String column)
	{
		return entries.get(getEntryIndex(table, column)).PreferredType;
	}

	/**
	 * The same as getEntryIndex.
	 */
	public int getIndexInListArray(String table, String column)
	{
		return getEntryIndex(table, column);
	}

	public ArrayList<String> getListOfTableNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		// Keeps the first spelling seen and the order of first appearance.
		for (Entry entry : entries)
			if (!containsIgnoreCase(names, entry.Table))
				names.add(entry.Table);
		return names;
	}

	public ArrayList<String> getListOfColumnNames(String table)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Entry entry : entries)
			if (entry.Table.equalsIgnoreCase(table) && !containsIgnoreCase(names, entry.Column))
				names.add(entry.Column);
		return names;
	}

	protected static boolean containsIgnoreCase(ArrayList<String> names, String name)
	{
		for (String n : names)
			if (n.equalsIgnoreCase(name))
				return true;
		return false;
	}

	// true when the other dictionary holds the same entries in the same order
	public boolean compare(EnsembleHeaderDictionary other)
	{
		if (other == null || other.size() != size())
			return false;
		for (int i = 0; i < entries.size(); i++)
		{
			Entry mine = entries.get(i), theirs = other.entries.get(i);
			// Types are compared by identity; Index is not compared.
			if (!mine.Table.equalsIgnoreCase(theirs.Table) || !mine.Column.equalsIgnoreCase(theirs.Column) || mine.PreferredType != theirs.PreferredType)
				return false;
		}
		return true;
	}

	public EnsembleHeaderDictionary createExactCopy()
	{
		EnsembleHeaderDictionary copy = new EnsembleHeaderDictionary();
		copy.assign(this);
		return copy;
	}

	protected void assign(EnsembleHeaderDictionary other)
	{
		// Builds new Entry objects, so later edits to one dictionary's entries do not reach the
		// other's.
		entries.clear();
		for (Entry entry : other.entries)
			entries.add(new Entry(entry.Table, entry.Column, entry.PreferredType, entry.Index));
	}

	public void removeAll()
	{
		// Traces keep their header arrays, which header() only grows and never shrinks.
		entries.clear();
	}
}
