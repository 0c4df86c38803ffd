/*
 * Shows up to pageSize rows of the project's trace table, starting at the spinner's row. Changing
 * the spinner or calling showDialog reloads the page into a new in-memory table that backs the
 * JTable.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;

// A page of the trace table: the rows from the chosen first row on, read from the table file when the page moves.
public class PageDialog extends JDialog
{
	protected static final int pageSize = 1000;
	/**
	 * The spinner's arrows move a whole page at a time, for example from 0 to 1000.
	 */
	protected JSpinner firstRow = new JSpinner(new SpinnerNumberModel(0L, 0L, Long.MAX_VALUE, (long) pageSize));
	protected JTable table = new JTable();

	public PageDialog()
	{
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(firstRow);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(table), BorderLayout.CENTER);
		firstRow.addChangeListener(e -> loadPage());
		setSize(900, 600);
		setLocationRelativeTo(null);
	}

	public void loadPage()
	{
		try
		{
			ITraceTable traces = RefractionModel.getInstance().getTraceData().traceTable();
			long first = ((Number) firstRow.getValue()).longValue();
			Table_Memory page = new Table_Memory();
			// The count is clamped to the rows that remain. With 2500 rows and a first row of 2000
			// it reads 500. A first row past the end reads 0 instead of a negative count.
			traces.populateTable(page, first, (int) Math.max(0, Math.min(pageSize, traces.rowCount() - first)));
			table.setModel(new TableModelAdapter(page));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void showDialog()
	{
		// Loads before showing so the page matches the trace table as it is each time the dialog
		// opens.
		loadPage();
		setVisible(true);
	}
}
