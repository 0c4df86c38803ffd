/*
 * Reads one named column from the model's primary (x) and secondary (y) tables. The value
 * accessors take a table row, and the index accessors read column 0 of that row as an int. The
 * node also makes the ValueLabel that shows it.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Range_Double;

// One property (elevation or velocity) of a model layer: its column's values at the shots (x) and receivers (y).
public class ItemNode
{
	protected final EditFlags model;
	protected final NodeKey key;
	protected final String column;
	protected final ValueLabel label;

	public ItemNode(EditFlags model, NodeKey key, String column)
	{
		this.model = model;
		this.key = key;
		this.column = column;
		label = new ValueLabel(this, model);
	}

	public NodeKey getKey() { return key; }
	public ValueLabel getItem() { return label; }

	/**
	 * A missing column yields 0.0 for every row instead of an error, so getX and getY return 0 for
	 * a layer without that property.
	 */
	protected static double value(Table_Abstract table, String column, int row)
	{
		return table.column_exists(column) ? table.getDouble(row, table.column_indexOfColumn(column)) : 0.0;
	}

	public double getX(int row) { return value(model.getPrimaryTable(), column, row); }
	public int getXIndex(int row) { return model.getPrimaryTable().getInt(row, 0); }
	public double getY(int row) { return value(model.getSecondaryTable(), column, row); }
	public int getYIndex(int row) { return model.getSecondaryTable().getInt(row, 0); }

	// the values' range over shots and receivers
	public Range_Double getRange()
	{
		// Tables lacking the column are skipped, so they add no zeros to the range; if neither
		// table has it, the range is returned as constructed.
		Range_Double range = new Range_Double();
		for (Table_Abstract table : new Table_Abstract[] { model.getPrimaryTable(), model.getSecondaryTable() })
			if (table.column_exists(column))
				for (int row = 0; row < table.row_count(); row++)
					range.expandRange(value(table, column, row));
		return range;
	}
}
