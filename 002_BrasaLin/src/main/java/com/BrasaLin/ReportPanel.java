package com.BrasaLin;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;

// The batch job monitor: one row per job with its state, progress and times; its last column runs the job,
// the button removes the selected jobs.
public class ReportPanel extends JPanel
{
	protected final TaskTableModel model = new TaskTableModel();
	protected final JTable table = new JTable(model);

	public ReportPanel()
	{
		super(new BorderLayout());
		table.getColumnModel().getColumn(9).setCellRenderer(new ButtonCellRenderer());
		table.getColumnModel().getColumn(9).setCellEditor(new ButtonCellEditor(new JCheckBox()));
		JButton remove = new JButton(UIManager.getString("FileChooser.deleteFileButtonText"));
		remove.addActionListener(e -> model.removeRows(table.getSelectedRows()));
		add(new JScrollPane(table), BorderLayout.CENTER);
		add(remove, BorderLayout.SOUTH);
	}
}
