/*
 * Passes counts, names and values straight from the wrapped table, showing every value as its
 * string. An edit is written back with putString, and a failure is recorded instead of thrown.
 * Editability is kept as per-index overrides that default to true. The nested classes give a
 * header renderer with the column type as tool tip, and a combo box editor and renderer.
 */
package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Component;
import java.util.HashMap;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

// Shows a Table_Abstract in a JTable; a cell is editable while both its column and its row are.
public class TableModelAdapter extends AbstractTableModel
{
	protected Table_Abstract table;
	/**
	 * Only overridden indices are stored; an index missing from either map counts as editable.
	 */
	protected HashMap<Integer, Boolean> columnEditable = new HashMap<Integer, Boolean>();
	protected HashMap<Integer, Boolean> rowEditable = new HashMap<Integer, Boolean>();

	public TableModelAdapter(Table_Abstract table)
	{
		this.table = table;
	}

	public Table_Abstract getTable() { return table; }

	/**
	 * A null table reports no rows or columns.
	 */
	@Override public int getRowCount() { return table == null ? 0 : table.row_count(); }
	@Override public int getColumnCount() { return table == null ? 0 : table.column_count(); }
	@Override public String getColumnName(int column) { return table.column_name(column); }
	@Override public Object getValueAt(int row, int column) { return table.getString(row, column); }

	public void setColumnEditable(int column, boolean editable) { columnEditable.put(column, editable); }
	public void setRowEditable(int row, boolean editable) { rowEditable.put(row, editable); }

	@Override
	public boolean isCellEditable(int row, int column)
	{
		// E.g. after setColumnEditable(2, false), cell (0, 2) is read-only even if row 0 was
		// marked editable.
		return columnEditable.getOrDefault(column, true) && rowEditable.getOrDefault(row, true);
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		try
		{
			// A null value is written as the string "null"; on failure no update event is fired.
			table.putString(row, column, String.valueOf(value));
			fireTableCellUpdated(row, column);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public HeaderRenderer getHeaderRenderer() { return new HeaderRenderer(); }
	public ComboEditor createComboEditor(List<String> choices) { return new ComboEditor(choices); }
	public ComboRenderer createComboRenderer() { return new ComboRenderer(); }

	// A column header in the look of the table header, with the column's data type as tool tip.
	public class HeaderRenderer extends DefaultTableCellRenderer
	{
		public HeaderRenderer()
		{
			setHorizontalAlignment(CENTER);
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		}

		@Override
		public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column)
		{
			setText(value == null ? "" : value.toString());
			// The view index is turned into the model index so the tool tip follows a moved
			// column; an index past the model's columns gets no tool tip.
			int modelColumn = t.convertColumnIndexToModel(column);
			setToolTipText(modelColumn < getColumnCount() ? String.valueOf(table.column_type(modelColumn)) : null);
			return this;
		}
	}

	// Edits a cell by picking one of a list of values.
	public static class ComboEditor extends DefaultCellEditor
	{
		public ComboEditor(List<String> choices)
		{
			super(new JComboBox<String>(choices.toArray(new String[0])));
		}
	}

	// Shows a cell's value in a combo box, as the ComboEditor edits it.
	public static class ComboRenderer extends JComboBox<String> implements TableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focus, int row, int column)
		{
			// The box holds only the cell's current value as its single item.
			removeAllItems();
			addItem(value == null ? "" : value.toString());
			return this;
		}
	}
}
