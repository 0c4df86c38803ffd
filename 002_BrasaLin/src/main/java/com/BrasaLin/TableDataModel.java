/*
 * Wraps a Table_Abstract in a TableModelAdapter and refuses edits to every cell.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.BrasaLin.Data.TableModelAdapter;

// Shows a table read-only.
public class TableDataModel extends TableModelAdapter
{
	public TableDataModel(Table_Abstract table)
	{
		super(table);
	}

	@Override
	public boolean isCellEditable(int row, int column) { return false; }
}
