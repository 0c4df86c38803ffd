/*
 * Panel summarizing one data manager table: a label with its row count above a table listing each
 * column's name with its smallest and largest numeric value. Only cells that can convert to double
 * count, so a column with no such cell shows empty bounds.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.ImportMode;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

// Summary of a table of the data manager: its row count, and per column the smallest and largest value.
public class SummaryPanel2 extends JPanel
{
	public SummaryPanel2(DataManager context, String tableName, ImportMode mode)
	{
		super(new BorderLayout());
		Table_Abstract table = TablePanel.readTable(context, tableName);
		DefaultTableModel model = new DefaultTableModel(new Object[] { "", "", "" }, 0);
		// When the table cannot be read, the summary has no rows and the label is empty.
		if (table != null)
		{
			for (int c = 0; c < table.column_count(); c++)
			{
				// These starting values make minimum <= maximum true only once a numeric cell has
				// been seen.
				double minimum = Double.MAX_VALUE, maximum = -Double.MAX_VALUE;
				for (int r = 0; r < table.row_count(); r++)
					if (table.canConvertToDouble(r, c))
					{
						minimum = Math.min(minimum, table.getDouble(r, c));
						maximum = Math.max(maximum, table.getDouble(r, c));
					}
				// Empty strings mark a column that has no numeric cell.
				model.addRow(new Object[] { table.column_name(c), minimum <= maximum ? minimum : "", minimum <= maximum ? maximum : "" });
			}
		}
		add(new JLabel(table == null ? "" : Integer.toString(table.row_count())), BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}
}
