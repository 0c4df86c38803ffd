package com.BrasaLin.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;

// Links the rows of the relation table to the offset (secondary) table by the secondary key, the first column of the
// secondary table; keys given twice in the secondary table are listed in the result table.
public class OffsetValidator
{
	protected boolean loaded = false;
	protected String errorMessage = "";
	protected Table_Abstract secondaryTable, tertiaryTable, resultTable = new Table_Memory();
	protected HashMap_Integers<Integer> rowByKey = new HashMap_Integers<Integer>();
	protected int tertiaryKeyColumn = -1;

	public OffsetValidator(Table_Abstract secondaryTable, Table_Abstract tertiaryTable, HashMap_Integers<String> fileNames)
	{
		try
		{
			this.secondaryTable = secondaryTable;
			this.tertiaryTable = tertiaryTable;
			int keyColumn = resultTable.column_append("Key", DataType.Int);
			int firstColumn = resultTable.column_append("FirstRow", DataType.Int);
			int secondColumn = resultTable.column_append("SecondRow", DataType.Int);
			if (secondaryTable.column_count() < 1)
				return;
			String keyName = secondaryTable.column_name(0);
			tertiaryKeyColumn = tertiaryTable.column_indexOfColumn(keyName);
			if (tertiaryKeyColumn < 0)
			{
				errorMessage = keyName;
				return;
			}
			for (int r = 0; r < secondaryTable.row_count(); ++r)
			{
				int key = secondaryTable.getInt(r, 0);
				if (rowByKey.containsKey(key))
				{
					int row = resultTable.row_increment();
					resultTable.putInt(row, keyColumn, key);
					resultTable.putInt(row, firstColumn, rowByKey.get(key));
					resultTable.putInt(row, secondColumn, r);
				}
				else
					rowByKey.put(r, key);
			}
			loaded = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public boolean isLoaded() { return loaded; }
	public String getErrorMessage() { return errorMessage; }
	public Table_Abstract getResultTable() { return resultTable; }

	// The secondary row of the key, when one of the given relation rows holds that key; -1 otherwise.
	public int findRow(ArrayList<Integer> tertiaryRows, int key)
	{
		if (!rowByKey.containsKey(key))
			return -1;
		for (int r : tertiaryRows)
			if (tertiaryTable.getInt(r, tertiaryKeyColumn) == key)
				return rowByKey.get(key);
		return -1;
	}
}
