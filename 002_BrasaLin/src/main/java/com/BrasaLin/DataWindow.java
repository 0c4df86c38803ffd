/*
 * Shows trace table values in a Swing table whose model reads each cell from the trace table on
 * demand instead of copying it. TraceRows maps each visible row to a trace row: directly when
 * listing traces, and through a list of picked rows when listing picks.
 */
package com.BrasaLin;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

// A window listing the trace table (all its columns) or the picks (the rows with a pick in the pick column).
public class DataWindow extends JDialog
{
	// the rows of the trace table, all or those with a pick
	public static class TraceRows extends AbstractTableModel
	{
		protected final ITraceTable table;
		protected final ArrayList<Long> rows = new ArrayList<Long>();
		/**
		 * The number of visible rows. For Traces it is capped at Integer.MAX_VALUE because Swing
		 * counts rows as int.
		 */
		protected final long count;

		public TraceRows(ITraceTable table, DataType kind) throws Exception
		{
			this.table = table;
			if (kind == DataType.Picks)
			{
				int pick = PickSession.pickColumn(table, false);
				for (long row = 0; row < table.rowCount(); row++)
					if (table.getFloat(row, pick) != PickSession.NoPick)
						rows.add(row);
				count = rows.size();
			}
			else
				count = Math.min(table.rowCount(), Integer.MAX_VALUE);
		}

		/**
		 * With picks at trace rows 3 and 7, index 1 gives row 7. For Traces the list is empty, so
		 * the index is the row itself.
		 */
		protected long row(int index) { return rows.isEmpty() && count > 0 ? index : rows.get(index); }
		@Override public int getRowCount() { return (int)count; }
		@Override public int getColumnCount() { return table.column_count(); }

		@Override
		public String getColumnName(int column)
		{
			try { return table.column_name(column); }
			catch (Exception e) { return ""; }
		}

		@Override
		public Object getValueAt(int index, int column)
		{
			// A failed read is reported and shown as an empty cell.
			try { return table.getString(row(index), column); }
			catch (Exception e) { ExceptionMonitor.add(e); return ""; }
		}
	}

	public DataWindow(DataType kind, boolean modal)
	{
		setModal(modal);
		try
		{
			add(new JScrollPane(new JTable(new TraceRows(RefractionModel.getInstance().traceData().traceTable(), kind))));
			setSize(900, 600);
			setLocationRelativeTo(null);
			setVisible(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
