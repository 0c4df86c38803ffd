/*
 * Opens a dialog with a JTable over the project's pick rows, shot table or receiver table, chosen
 * by the TableKind. Pick rows go through PickRows, so only the pick column can change, and edits
 * are written straight into the trace table. Any failure while building the dialog goes to
 * ExceptionMonitor.
 */
package com.BrasaLin;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

// Edits a table of the project: the picks (only the pick column is editable), the shots or the receivers.
public class TableEditor extends JDialog
{
	// the picked traces, with their pick editable
	public static class PickRows extends DataWindow.TraceRows
	{
		protected final int pick;

		public PickRows(ITraceTable table) throws Exception
		{
			super(table, DataType.Picks);
			pick = PickSession.pickColumn(table, false);
		}

		@Override public boolean isCellEditable(int row, int column) { return column == pick; }

		@Override
		public void setValueAt(Object value, int index, int column)
		{
			// Text that does not parse as a float is reported and leaves the cell unchanged.
			try { table.putFloat(row(index), column, Float.parseFloat(value.toString())); }
			catch (Exception e) { ExceptionMonitor.add(e); }
		}
	}

	public TableEditor(TableKind kind, boolean modal)
	{
		setModal(modal);
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			JTable table = new JTable(kind == TableKind.Picks ? new PickRows(model.traceData().traceTable())
					: new TableModelAdapter(kind == TableKind.Shots ? model.shotTable() : model.receiverTable()));
			add(new JScrollPane(table));
			setSize(700, 500);
			setLocationRelativeTo(null);
			setVisible(true);
			// When modal, setVisible blocks until the dialog closes, so the picks are saved after
			// editing; otherwise they are saved right away.
			if (kind == TableKind.Picks)
				model.traceData().traceTable().saveCurrentSection();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
