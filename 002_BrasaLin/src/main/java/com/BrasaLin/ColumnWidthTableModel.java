/*
 * Presents the change log's lines as a two-column table: column 0 holds the line number and column
 * 1 the line text, both read from the shared list model at each call.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ChangeLog_Flatirons;

import javax.swing.DefaultListModel;
import javax.swing.table.AbstractTableModel;

// The change log as a table: line number and text.
public class ColumnWidthTableModel extends AbstractTableModel
{
	protected final DebugFlags3 owner;
	protected final DefaultListModel<String> lines = ChangeLog_Flatirons.singleton().getListModel();

	public ColumnWidthTableModel(DebugFlags3 owner)
	{
		this.owner = owner;
	}

	@Override public int getRowCount() { return lines.size(); }
	@Override public int getColumnCount() { return 2; }
	@Override public String getColumnName(int column) { return ""; }
	/**
	 * Row numbers are 1-based: row 0 reads "1".
	 */
	@Override public Object getValueAt(int row, int column) { return column == 0 ? Integer.toString(row + 1) : lines.get(row); }
}
