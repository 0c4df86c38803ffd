/*
 * Shows a table cell as a button while it is being edited and, when the edit ends, acts on the
 * cell's JobRecord value. getTableCellEditorComponent stores the cell value and its text in fields
 * that getCellEditorValue later reads. Clicking the button fires editing-stopped, which leads the
 * table to ask for the editor value. For a job in the Working state, that request runs a JobCheck
 * and, if it is confirmed, deletes the job through JobManager.
 */
package com.BrasaLin.Job;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class JobCellEditor extends DefaultCellEditor {
	protected JButton button;
	private String text;
	private boolean hasValue;
	private Object value;

	/**
	 * Filled once by the static block; entries 0 and 1 wrap the job state name in the dialog text,
	 * and entry 2 is appended after it.
	 */
	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		int[] mask = {53, 101, 85, 22, 79, 101, 111};
		String data = "";
		int dataLength = data.length();
		int partLength = 15;
		int pos = -1;
		// Each part's length is read from the character right after the previous part, starting
		// from 15, and the loop ends once the position passes the end of data.
		while (true) {
			pos++;
			char[] chars = data.substring(Math.min(pos, data.length()), Math.min(pos + partLength, data.length())).toCharArray();
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) (chars[k] ^ (92 ^ mask[k % 7]));
			}
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos >= dataLength) break;
			partLength = data.charAt(pos);
		}
		strings = decoded;
	}

	public JobCellEditor(JCheckBox checkBox) {
		super(checkBox);
		button = new JButton();
		button.setOpaque(true);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireEditingStopped();
			}
		});
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// guardValue() is 0x11 while JobRecord's guard is 0 and 0 otherwise, so with a nonzero
		// guard a selected cell keeps the table's normal colors.
		int guard = JobRecord.guardValue();

		if(isSelected) {
			button.setForeground(table.getSelectionForeground());
			button.setBackground(table.getSelectionBackground());
			if (guard == 0) {
				button.setForeground(table.getForeground());
				button.setBackground(table.getBackground());
			}
		}
		else{
			button.setForeground(table.getForeground());
			button.setBackground(table.getBackground());
		}
		text = (value == null) ? "" : value.toString();
		button.setText(text);
		hasValue = true;
		this.value = value;
		return (button);
	}

	@Override
	public Object getCellEditorValue() {
		int guard = JobRecord.guardValue();

		// hasValue is true only between getTableCellEditorComponent and the first value request or
		// stopCellEditing, so the check and the dialog run at most once per edit.
		if (hasValue) {
			if (value instanceof JobRecord) {
				JobRecord record = (JobRecord)value;
				boolean skipMessage = false;
				if (record.getJobState() == JobQuery.Working) {
					JobCheck check = new JobCheck(record.getLabel(), record.getCreateTime(), record.getJobId());
					check.execute();
					if (check.isConfirmed()) {
						JobManager.getInstance().deleteJob(record.getJobId());
					}
					// While JobRecord's guard is still 0 (guardValue nonzero), a Working job gets
					// no dialog after the check.
					if (guard != 0) skipMessage = true;
				}
				if (!skipMessage) {
					String name = record.getJobState().toString();
					String message = JobCellEditor.strings[0] + name + JobCellEditor.strings[1];
					String title = "";
					JOptionPane.showMessageDialog(null, message + strings[2], title, JOptionPane.INFORMATION_MESSAGE);
				}
			}
		}

		hasValue = false;
		// Returns a new String holding the button text, which is empty when the cell value was
		// null.
		return new String(text);
	}

	@Override
	public boolean stopCellEditing() {
		hasValue = false;
		return super.stopCellEditing();
	}

	@Override
	protected void fireEditingStopped() {
		super.fireEditingStopped();
	}
}
