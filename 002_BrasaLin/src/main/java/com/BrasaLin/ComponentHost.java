/*
 * Places each component in a grid-bag cell at the given column and row, stretched to fill it, with
 * equal weights so all cells share the extra space.
 */
package com.BrasaLin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

// A panel that places components by their slots (column, row).
public class ComponentHost extends JPanel
{
	public ComponentHost()
	{
		super(new GridBagLayout());
	}

	public ComponentSlot place(javax.swing.JComponent component, int column, int row)
	{
		ComponentSlot slot = new ComponentSlot(this, component, column, row);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = slot.column;
		c.gridy = slot.row;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = c.weighty = 1.0;
		add(component, c);
		return slot;
	}
}
