/*
 * Lists one data manager table in a Swing table. Pressing Enter in the field above filters it by
 * the typed text. filter rebuilds the model's list of matching row indices and makes the table
 * reload.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.Refraction.ImportMode;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

// The rows of a table of the data manager that contain a text (all rows while the text is empty).
public class DetailPanel extends JPanel implements ActionListener
{
	protected final FilteredTableModel model = new FilteredTableModel(this);
	protected final JTextField filterField = new JTextField();

	public DetailPanel(DataManager context, String tableName, ImportMode mode)
	{
		super(new BorderLayout());
		model.table = TablePanel.readTable(context, tableName);
		model.rowIndices = new ArrayList<Integer>();
		filter("");
		filterField.addActionListener(this);
		add(filterField, BorderLayout.NORTH);
		add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
	}

	public void filter(String text)
	{
		model.rowIndices.clear();
		Table_Abstract table = model.table;
		// A table that could not be read is replaced by an empty one, so the list stays empty.
		if (table == null)
			model.table = table = new com.SoldeBex.Data.Table_Memory();
		// A row matches when any of its cells contains the text, case-sensitively; the break adds
		// each row only once. Empty text matches every row of a table that has columns.
		for (int r = 0; r < table.row_count(); r++)
			for (int c = 0; c < table.column_count(); c++)
				if (table.getString(r, c).contains(text))
				{
					model.rowIndices.add(r);
					break;
				}
		model.fireTableStructureChanged();
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		filter(filterField.getText().trim());
	}
}
