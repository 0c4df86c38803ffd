/*
 * Table of the tables held by a geometry model, one row per table with its key, row count and
 * column names. It rebuilds itself each time the tab becomes visible, so it reflects tables the
 * model read after this tab was made.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.Geometry.GeometryData;

import java.awt.BorderLayout;
import java.awt.event.HierarchyEvent;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

// The tables a geometry query has read: each with its number of rows and its columns, listed each time it is shown.
public class SummaryTab extends JPanel
{
	protected GeometryData model;
	protected DefaultTableModel rows = new DefaultTableModel(new Object[] { "", "", "" }, 0);

	public SummaryTab(GeometryData model)
	{
		super(new BorderLayout());
		this.model = model;
		add(new JScrollPane(new JTable(rows)), BorderLayout.CENTER);
		// Hierarchy events fire for many changes; only a switch to showing triggers the rebuild.
		addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing())
				refresh();
		});
	}

	public void refresh()
	{
		// Rows are cleared first so repeated showings do not stack duplicates.
		rows.setRowCount(0);
		for (Map.Entry<?, ?> e : model.tables.entrySet())
		{
			Table_Abstract t = (Table_Abstract) e.getValue();
			// Map entries with a null table are skipped. The key is shown as text, and the columns
			// are joined with ", ".
			if (t != null)
				rows.addRow(new Object[] { String.valueOf(e.getKey()), t.row_count(), String.join(", ", t.column_listOfNames()) });
		}
	}
}
