/*
 * Renders a table cell as an opaque label filled with the cell's colour, or with the table
 * background if the value is not a colour.
 */
package com.BrasaLin;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

// Shows a colour cell as a swatch, with a border in the table's background when bordered.
public class ColorRenderer extends JLabel implements TableCellRenderer
{
	protected final boolean bordered;

	public ColorRenderer(boolean bordered)
	{
		this.bordered = bordered;
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		setBackground(value instanceof Color ? (Color)value : table.getBackground());
		if (bordered)
			setBorder(BorderFactory.createMatteBorder(2, 5, 2, 5, isSelected ? table.getSelectionBackground() : table.getBackground()));
		return this;
	}
}
