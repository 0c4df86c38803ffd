/*
 * Returns the same check box for every cell, reset on each call, as Swing renderers allow.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

// Shows a true/false cell as a check box.
public class ActiveCellRenderer extends JCheckBox implements TableCellRenderer
{
	public ActiveCellRenderer()
	{
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Any value other than Boolean.TRUE, null included, shows unchecked.
		setSelected(Boolean.TRUE.equals(value));
		// Follows the row's selection so selected rows stay highlighted.
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		return this;
	}
}
