/*
 * Table cell editor that shows a JButton with the cell's text in place of the checkbox given to
 * the superclass. getTableCellEditorComponent records the cell value and sets an editing flag.
 * getCellEditorValue acts on that value by its type only while the flag is set, and
 * stopCellEditing clears the flag. Message text comes from a static string table.
 */
package com.BrasaLin;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;

public class ButtonCellEditor2 extends DefaultCellEditor {
	protected JButton button;
	private String value;
	private boolean editing;
	private Object cellValue;

	public ButtonCellEditor2(JCheckBox checkBox) {
		super(checkBox);
		button = new JButton();
		button.setOpaque(true);
		button.addActionListener(new CellEditorListener(this));
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		if (isSelected) {
			button.setForeground(table.getSelectionForeground());
			button.setBackground(table.getSelectionBackground());
		} else {
			button.setForeground(table.getForeground());
			button.setBackground(table.getBackground());
		}
		// A null cell value becomes an empty string, so once editing has begun the button text and
		// the returned value are never null.
		this.value = (value == null) ? "" : value.toString();
		button.setText(this.value);
		editing = true;
		this.cellValue = value; // Remember the cell value
		return button;
	}

	@Override
	public Object getCellEditorValue() {
		// The type-based action runs only while the flag set by getTableCellEditorComponent is
		// still on. An EditableValue gets a ValidationTask started and a value from the table, a
		// ValueHolder has its target's model refreshed, and any other value produces a message
		// dialog.
		if (editing) {
			// Check if the cell value is an instance of EditableValue
			if (cellValue instanceof EditableValue) {
				EditableValue editableValue = (EditableValue) cellValue;
				new ValidationTask(editableValue).execute();
				editableValue.setValue(strings[0]);
			} else if (cellValue instanceof ValueHolder) {
				((ValueHolder) cellValue).getTarget().getModel().refresh();
			} else {
				JOptionPane.showMessageDialog(button, value + strings[1]);
			}
		}
		editing = false;
		return new String(value);
	}

	@Override
	public boolean stopCellEditing() {
		// The flag is cleared before delegating, so the getCellEditorValue call that JTable makes
		// when editing stops skips the type-based actions.
		editing = false;
		return super.stopCellEditing();
	}

	@Override
	protected void fireEditingStopped() {
		super.fireEditingStopped();
	}

	private static final String[] strings;

	// XOR-decoded string table
	static {
		String[] encoded = { "", "" };
		String[] decoded = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
				case 0:
					key = 12;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 64;
					break;
				case 3:
					key = 63;
					break;
				default:
					key = 8;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			decoded[index] = new String(chars).intern();
		}
		strings = decoded;
	}
}
