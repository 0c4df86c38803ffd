package com.BrasaLin;

import javax.swing.JOptionPane;

// Checks that the columns of a model layer exist in the shot and receiver tables; names the missing ones.
public class ValidationTask
{
	protected final EditableValue value;

	public ValidationTask(EditableValue value)
	{
		this.value = value;
	}

	// the missing columns, separated by spaces ("" when none)
	public String missing()
	{
		StringBuilder text = new StringBuilder();
		for (NodeKey key : value.getKeys())
		{
			String column = value.getList().getColumnName(value.getIndex(), key);
			if (!value.getList().getPrimaryTable().column_exists(column) || !value.getList().getSecondaryTable().column_exists(column))
				text.append(column).append(' ');
		}
		return text.toString().trim();
	}

	public boolean execute()
	{
		String missing = missing();
		if (!missing.isEmpty())
			JOptionPane.showMessageDialog(null, missing, value.getName(), JOptionPane.WARNING_MESSAGE);
		return missing.isEmpty();
	}
}
