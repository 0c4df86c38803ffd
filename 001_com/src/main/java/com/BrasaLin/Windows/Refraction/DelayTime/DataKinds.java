/*
 * Edits the entries of a DelayTimeFile through a JTable. JTable row r shows entry r + 1, because
 * the file's entries are numbered from 1. The columns are the layer number, minimum offset,
 * maximum offset and velocity. The panel listens to the file and redraws the whole table on any
 * broadcast. commitSelection keeps an open edit and cleanup drops it.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

// The layers of a delay-time table (offset range and velocity of each refractor), editable; kind tells whether the
// table was picked from first-break picks or from traces.
public class DataKinds extends JScrollPane implements GenericObjectListener.Listener
{
	public enum DataKind { Picks, Traces }

	protected DelayTimeFile table;
	protected DataKind kind;
	protected JTable view = new JTable();
	protected AbstractTableModel model = new AbstractTableModel()
	{
		@Override public int getRowCount() { return table.getCount(); }
		@Override public int getColumnCount() { return 4; }
		@Override public Class<?> getColumnClass(int column) { return column == 0 ? Integer.class : Double.class; }
		// Column 0, the layer number, is read-only.
		@Override public boolean isCellEditable(int row, int column) { return column > 0; }

		@Override
		public Object getValueAt(int row, int column)
		{
			DelayTimeFile.Entry e = table.getEntry(row + 1);
			// The cast to Object keeps row + 1 an Integer; without it the conditional would
			// promote Integer and Double operands to double, and column 0 would show 1.0.
			return column == 0 ? (Object) (row + 1) : column == 1 ? e.minOffset : column == 2 ? e.maxOffset : e.velocity;
		}

		@Override
		public void setValueAt(Object value, int row, int column)
		{
			DelayTimeFile.Entry e = table.getEntry(row + 1);
			// The cast holds because getColumnClass reports Double for every editable column, so
			// the JTable editor hands back a Double.
			double v = (Double) value;
			if (column == 1) e.minOffset = v;
			else if (column == 2) e.maxOffset = v;
			else e.velocity = v;
			// Only the edited row is repainted.
			fireTableRowsUpdated(row, row);
		}
	};

	public DataKinds(DelayTimeFile table, DataKind kind)
	{
		this.table = table;
		this.kind = kind;
		view.setModel(model);
		setViewportView(view);
		table.addListener(this);
	}

	public DataKind getKind() { return kind; }

	public void refresh() { model.fireTableDataChanged(); }

	// Ends an edit in progress so that its value reaches the table.
	public void commitSelection()
	{
		if (view.isEditing())
			view.getCellEditor().stopCellEditing();
	}

	public void cleanup()
	{
		// Unlike commitSelection, the value being typed is thrown away.
		if (view.isEditing())
			view.getCellEditor().cancelCellEditing();
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object argument) { refresh(); }
}
