/*
 * A name/value record and a two-column table model over a list of records, where column 0 is the
 * name and column 1 the value. The model shows the list in reverse, so the last record appended to
 * the list is row 0.
 */
package com.BrasaLin.Windows.JDBC;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

// Records of named values (a table and the text that made it), listed newest first.
public class RecordTable
{
	public static class Record
	{
		public String name, value;

		public Record(String name, String value)
		{
			this.name = name;
			this.value = value;
		}
	}

	public static class Model extends AbstractTableModel
	{
		/**
		 * The given list itself, not a copy; appends to it show up in the row count.
		 */
		protected ArrayList<Record> records;

		public Model(ArrayList<Record> records)
		{
			this.records = records;
		}

		/**
		 * Maps rows from the end: with 3 records, row 0 reads index 2 and row 2 reads index 0.
		 */
		protected Record at(int row) { return records.get(records.size() - 1 - row); }

		@Override public int getRowCount() { return records.size(); }
		@Override public int getColumnCount() { return 2; }
		@Override public String getColumnName(int column) { return ""; }
		@Override public Object getValueAt(int row, int column) { return column == 0 ? at(row).name : at(row).value; }
	}
}
