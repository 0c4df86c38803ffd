/*
 * Adapts an ITraceTable to Swing's table model by putting a row-number column in front of the
 * table's own columns, so view column j maps to table column j−1. Names and cell values are read
 * from the table on demand, and lookup errors are recorded and replaced by fixed labels instead of
 * propagating.
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

/** Table model for displaying ITraceTables as tables in the UI. */
public class TraceTableModel extends AbstractTableModel {
	/** ITraceTable to display. */
	protected ITraceTable table;

	/** Texts for the index column header and for failed lookups. */
  private static final String[] labels;
	static {
		String as[] = new String[3];
		java.util.Arrays.fill(as, "");
		String s = "";
		int n = 0;
		int i = s.length();
		int len = 3;
		int k = -1;
		while (true) {
			char ac[];
			int j = (ac = s.substring(Math.min(++k, s.length()), Math.min(k + len, s.length())).toCharArray()).length;
			for (int m = 0; m < j;) {
				char c = ac[m];
				ac[m] = (char) (c ^ (78 ^ (m % 7 != 0 ? m % 7 != 1 ? m % 7 != 2 ? m % 7 != 3 ? m % 7 != 4 ? m % 7 != 5 ? 9 : 50 : 106 : 112 : 116 : 42 : 118)));
				m++;
			}
			as[n++] = new String(ac).intern();
			if ((k += len) >= i) {
				break;
			}
			len = s.charAt(k);
		}
		labels = as;
	}	

	/** Creates a new instance of TraceTableModel displaying the specified ITraceTable. */
	public TraceTableModel(ITraceTable itracetable) {
		table = itracetable;
	}
	
	@Override
	public String getColumnName(int i) {
		try {
			if (i >= 1) {
				return table.column_name(i - 1);
			} else {
				return labels[0];
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return labels[2];
		}
	}

	@Override
	public int getRowCount() {
		int j;
		try {
			if (table == null){
				return 0;
			}
			// Caps rows so that rows times displayed columns stays within about two billion cells,
			// and never above 126,000,000. For example, 99 table columns give 100 displayed
			// columns and a cap of 20,000,000 rows; any failure yields zero rows.
			double d = 2000000000D / (1 + table.column_count());
			j = Math.min((int) table.rowCount(), (int) d);
			return Math.min(j, 126000000);
		}catch (Exception exception) {
			return 0;
		}
	}

	@Override
	public int getColumnCount() {
		if (table == null) {
			return 0;
		} else {
			return 1 + table.column_count();
		}
	}

	@Override
	public Object getValueAt(int i, int j) {
		try {
			if (j >= 1){
				return table.getString(i, j - 1);
			} else{
				return Integer.toString(i);
			}
		} catch (Exception exception) {
			ExceptionMonitor.add(exception);
			return labels[1];
		}
	}
}
