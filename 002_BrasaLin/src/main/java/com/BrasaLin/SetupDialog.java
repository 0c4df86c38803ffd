/*
 * Shows every text parameter of the project as a key and value table in an OK or Cancel dialog. On
 * OK each row's value is written back under its key and the parameters are saved. On Cancel or
 * close nothing changes.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

// Edits the project's text settings in a table; OK stores and saves them.
public class SetupDialog
{
	public SetupDialog()
	{
		RefractionModel model = RefractionModel.getInstance();
		ParameterTree parameters = model.parameters();
		ArrayList<String> keys = parameters.string_keyList();
		DefaultTableModel table = new DefaultTableModel(new Object[] { "", "" }, 0)
		{
			// Only the value column can be edited, so the keys written back stay the ones read.
			@Override public boolean isCellEditable(int row, int column) { return column == 1; }
		};
		for (String key : keys)
			table.addRow(new Object[] { key, parameters.string_get(key) });
		JTable view = new JTable(table);
		if (JOptionPane.showConfirmDialog(null, new JScrollPane(view), "", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return;
		// Commits a cell that is still being edited; without this the last typed value would be
		// lost on OK.
		if (view.isEditing())
			view.getCellEditor().stopCellEditing();
		for (int row = 0; row < table.getRowCount(); row++)
			parameters.string_put((String) table.getValueAt(row, 0), String.valueOf(table.getValueAt(row, 1)));
		model.saveParameters();
	}
}
