package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JPanel;

// A panel of labelled entries on a grid (label and value side by side, or the value below its label);
// attach() shows the entries' values from a parameter tree (by their names).
public class LayoutPanel extends JPanel
{
	protected int columns, layoutMode = 0, valueColumn = 1, valueRow = 0;
	public boolean active = false, modified = false;
	protected final HashMap<String, JLabel> values = new HashMap<String, JLabel>();

	public LayoutPanel(int columns)
	{
		super(new GridBagLayout());
		this.columns = Math.max(columns, 1);
	}

	// where an entry's value goes, relative to its label
	public void configure(int rowOffset, int columnOffset)
	{
		valueRow = rowOffset;
		valueColumn = columnOffset;
	}

	public void addEntry(int row, int column, String label, String name)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = column * 2;
		c.gridy = row * 2;
		c.anchor = GridBagConstraints.WEST;
		add(new JLabel(label), c);
		JLabel value = new JLabel();
		c.gridx = column * 2 + (valueColumn > 0 ? 1 : 0);
		c.gridy = row * 2 + (valueColumn > 0 ? 0 : 1);
		add(value, c);
		values.put(name, value);
	}

	public void attach(ParameterTree data)
	{
		for (String name : values.keySet())
			values.get(name).setText(data.string_get(name, ""));
	}
}
