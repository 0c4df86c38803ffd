package com.BrasaLin;

import javax.swing.JScrollPane;
import javax.swing.JTable;

// A scrolled table; its flags switch the panels that use it to their alternate behaviour.
public class DebugFlags3 extends JScrollPane
{
	public static boolean flag = false, bypassFlag = false, enabled = false;
	protected final JTable table = new JTable();

	public DebugFlags3()
	{
		setViewportView(table);
	}

	public JTable getTable() { return table; }

	public void setColumnWidth(int column, int width)
	{
		if (column < table.getColumnModel().getColumnCount())
			table.getColumnModel().getColumn(column).setPreferredWidth(width);
	}
}
