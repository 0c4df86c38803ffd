/*
 * Builds a scrolling JTable over a whole database table read through the DataManager. readTable
 * returns null instead of failing when the name is unusable or unknown.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.ImportMode;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

// Shows all rows of a table of the data manager.
public class TablePanel extends JPanel
{
	protected final DataManager context;
	protected final String tableName;
	protected final ImportMode mode;
	protected Table_Abstract table;

	public TablePanel(DataManager context, String tableName, ImportMode mode)
	{
		super(new BorderLayout());
		this.context = context;
		this.tableName = tableName;
		this.mode = mode;
		table = readTable(context, tableName);
		add(new JScrollPane(new JTable(new TableModelAdapter(table))), BorderLayout.CENTER);
	}

	// the whole table, or null when there is none of that name
	public static Table_Abstract readTable(DataManager context, String tableName)
	{
		try
		{
			// A null name throws here and, like any other failure, ends in ExceptionMonitor and a
			// null result.
			String name = tableName.trim();
			// Only a trimmed name that passes the alphanumeric check and exists in the database is
			// put into the SELECT text.
			if (context == null || !Tools_Strings.isAlphaNumeric(name, true, false) || !context.database().tableExists(name))
				return null;
			return context.query(name, "SELECT * FROM " + name, 0);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return null;
	}
}
