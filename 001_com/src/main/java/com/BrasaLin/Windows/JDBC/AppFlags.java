/*
 * Panel that browses a database: a combo of its table names and a grid showing up to maxRows rows
 * of the chosen table. Choosing a name runs a SELECT through the connection and wraps the result
 * in a table model. Database errors go to the exception monitor and leave the panel as it was. The
 * static switches are shared by all instances and are only read here.
 */
package com.BrasaLin.Windows.JDBC;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.ImportMode;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

// Browses the tables of a database: choose a table to see its rows. isActive and isLocked are the switches the
// nearest-value lookups read (active lets them fill, locked stops them).
public class AppFlags extends JPanel
{
	/**
	 * Static, so every instance and every reader sees the same two values; no setter is shown
	 * here.
	 */
	protected static boolean active = true, locked = false;

	public static boolean isActive() { return active; }
	public static boolean isLocked() { return locked; }

	/**
	 * Upper bound on the rows fetched for display, passed to queryTable with each query.
	 */
	protected static final int maxRows = 10000;
	protected DatabaseConnection database;
	protected ImportMode mode;
	protected JComboBox<String> tableCombo = new JComboBox<String>();
	protected JTable table = new JTable();

	public AppFlags(DatabaseConnection database, String title, ImportMode mode)
	{
		super(new BorderLayout());
		this.database = database;
		this.mode = mode;
		add(tableCombo, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		// Registered before the combo is filled, so adding the first name, which the combo
		// selects, already shows that table.
		tableCombo.addActionListener(e -> showTable((String) tableCombo.getSelectedItem()));
		try
		{
			// A null connection leaves the combo empty. If listing the names fails, the names
			// added so far stay.
			if (database != null)
				for (String name : database.getTableNames())
					tableCombo.addItem(name);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void showTable(String name)
	{
		if (name == null || database == null)
			return;
		// A failed query keeps the previous model in the grid.
		try { table.setModel(new TableModelAdapter(database.queryTable(name, "SELECT * FROM " + name, maxRows))); }
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
