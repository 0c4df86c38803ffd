/*
 * Edits a colour cell with a button painted in the cell's colour; clicking it opens a colour
 * chooser and ends the edit.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

// Edits a colour cell with a colour chooser.
public class ColorCellEditor extends AbstractCellEditor implements TableCellEditor
{
	protected Color color;
	protected JButton button = new JButton();

	public ColorCellEditor()
	{
		button.setBorderPainted(false);
		button.addActionListener(e -> {
			Color chosen = JColorChooser.showDialog(button, "", color);
			// If the chooser is cancelled it returns null, and the previous colour is kept.
			if (chosen != null)
				color = chosen;
			// Called even after a cancel, so the table stores getCellEditorValue either way.
			fireEditingStopped();
		});
	}

	@Override
	public Object getCellEditorValue() { return color; }

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		// The cell value must be a Color.
		color = (Color) value;
		button.setBackground(color);
		return button;
	}
}
