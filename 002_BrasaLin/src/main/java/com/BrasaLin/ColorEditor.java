/*
 * A table cell editor whose component is a button filled with the cell's colour. Clicking it opens
 * the colour chooser, and the chosen colour becomes the edited value, or the previous one if the
 * dialog is cancelled.
 */
package com.BrasaLin;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

// Edits a colour cell with the colour chooser.
public class ColorEditor extends AbstractCellEditor implements TableCellEditor
{
	protected final JButton button = new JButton();
	protected Color color = Color.BLACK;

	public ColorEditor()
	{
		button.setBorderPainted(false);
		button.addActionListener(e -> {
			Color chosen = JColorChooser.showDialog(button, "", color);
			if (chosen != null)
				color = chosen;
			fireEditingStopped();
		});
	}

	@Override public Object getCellEditorValue() { return color; }

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// Any value that is not a colour starts as black.
		color = value instanceof Color ? (Color)value : Color.BLACK;
		button.setBackground(color);
		return button;
	}
}
