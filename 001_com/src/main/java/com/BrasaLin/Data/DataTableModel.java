package com.BrasaLin.Data;

import com.SoldeBex.Data.Table_Abstract;

// Shows a table read from a data file; its cells are not edited.
public class DataTableModel extends TableModelAdapter
{
	public DataTableModel(Table_Abstract table)
	{
		super(table);
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}
}
