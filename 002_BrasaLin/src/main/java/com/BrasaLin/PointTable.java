/*
 * Builds a modal dialog once, on first show, around a two-column table of polygon points; one
 * listener handles add, remove, OK and Cancel. showDialog blocks until OK or Cancel hides the
 * dialog, after which accepted tells which was pressed. apply turns the rows that parse into the
 * project's range filter.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

// Dialog with the points (x, y) of the selection polygon; apply() makes them the project's selection.
public class PointTable implements ActionListener
{
	public boolean accepted = false;
	protected final DefaultTableModel points = new DefaultTableModel(new Object[] { "", "" }, 0);
	protected JDialog dialog;
	protected JButton addButton, removeButton, okButton, cancelButton;
	protected JTable table;

	public void showDialog()
	{
		try
		{
			if (dialog == null)
			{
				dialog = new JDialog((java.awt.Frame)null, "", true);
				table = new JTable(points);
				JPanel buttons = new JPanel();
				buttons.add(addButton = new JButton("+"));
				buttons.add(removeButton = new JButton("-"));
				buttons.add(okButton = new JButton(UIManager.getString("OptionPane.okButtonText")));
				buttons.add(cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText")));
				for (JButton button : new JButton[] { addButton, removeButton, okButton, cancelButton })
					button.addActionListener(this);
				dialog.add(new JScrollPane(table), BorderLayout.CENTER);
				dialog.add(buttons, BorderLayout.SOUTH);
				dialog.setSize(400, 400);
			}
			// Reset on every show, so closing the window with its frame button counts as cancel.
			accepted = false;
			dialog.setLocationRelativeTo(null);
			// The dialog is modal, so this call returns only once the dialog is hidden.
			dialog.setVisible(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void addPoint(double x, double y)
	{
		// Adds a row without showing the dialog; the values are stored as doubles.
		points.addRow(new Object[] { x, y });
	}

	// the rows holding two numbers, as polygon points
	public ArrayList<double[]> getPoints()
	{
		ArrayList<double[]> list = new ArrayList<double[]>();
		for (int row = 0; row < points.getRowCount(); row++)
		{
			// Edited cells hold strings and added rows hold doubles; toString followed by parsing
			// handles both, and an empty cell throws and is skipped.
			try { list.add(new double[] { Double.parseDouble(points.getValueAt(row, 0).toString()), Double.parseDouble(points.getValueAt(row, 1).toString()) }); }
			catch (Exception e) { } // a row without two numbers is no point
		}
		return list;
	}

	public void apply()
	{
		ArrayList<double[]> list = getPoints();
		// Fewer than three points cannot form a polygon, so the filter is cleared instead.
		ProjectSession.get().setRangeFilter(list.size() >= 3 ? new RangeFilter(list) : null);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Commits a cell still being edited before acting, so OK sees the typed value; Remove with
		// no selected row does nothing.
		if (table.isEditing())
			table.getCellEditor().stopCellEditing();
		if (event.getSource() == addButton)
			points.addRow(new Object[] { 0.0, 0.0 });
		else if (event.getSource() == removeButton && table.getSelectedRow() >= 0)
			points.removeRow(table.getSelectedRow());
		else if (event.getSource() == okButton || event.getSource() == cancelButton)
		{
			accepted = event.getSource() == okButton;
			dialog.setVisible(false);
		}
	}
}
