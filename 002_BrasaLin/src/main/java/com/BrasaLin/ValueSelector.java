package com.BrasaLin;

import javax.swing.JComboBox;

// An editable choice of a value (a column name or a number).
public class ValueSelector extends JComboBox<String>
{
	public ValueSelector()
	{
		setEditable(true);
	}

	public String getValue()
	{
		Object value = getEditor().getItem();
		return value == null ? "" : value.toString().trim();
	}
}
