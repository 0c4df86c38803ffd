/*
 * Holds one EditableValue per layer velocity of the processing settings and notifies
 * ChangeObservers through refresh. The layer data lives in columns named by Pecos in both the shot
 * and receiver tables. The edits fillColumn, offsetColumn and filterColumn go through column(),
 * which appends a missing Double column, so they create it in both tables. The elevation range and
 * column average read only tables that already have the column.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;

// The project's near-surface model: its layers (one row each, from the surface down) over the shot table
// (primary, main) and the receiver table (secondary, fallback); column operations apply to both tables.
public class EditFlags
{
	public static boolean bypass = false, flag = false, plainMode = false;
	protected final ArrayList<EditableValue> elements = new ArrayList<EditableValue>();
	protected final ArrayList<ChangeObserver> observers = new ArrayList<ChangeObserver>();
	protected final Selection selection = new Selection();
	protected final ColumnMonitor columnMonitor = new ColumnMonitor();

	// the model with one layer per layer velocity of the processing settings
	public EditFlags()
	{
		// The layer count is fixed when the model is built. Later changes to the settings do not
		// add or remove elements.
		int layers = ProjectSession.settings().velocities().count();
		for (int i = 0; i < layers; i++)
			elements.add(new EditableValue(this, i, Pecos.getColNameVel(i)));
	}

	public void addObserver(ChangeObserver observer) { observers.add(observer); }

	// tells the observers that the model changed
	public void refresh()
	{
		// The loop runs over a copy, so an observer that adds observers while being notified does
		// not break it.
		for (ChangeObserver observer : new ArrayList<ChangeObserver>(observers))
			observer.onModelChanged(this, "");
	}

	public EditFlags getModel() { return this; }
	public int getSize() { return elements.size(); }
	public EditableValue getElement(int index) { return elements.get(index); }
	public int getChildCount() { return elements.size(); }
	public EditableValue getChild(int index) { return elements.get(index); }
	public int getNodeCount() { return elements.size(); }
	public ProjectNode getNode(int index) { return elements.get(index); }
	public Selection getSelection() { return selection; }
	public ColumnMonitor getColumnMonitor() { return columnMonitor; }

	/**
	 * Main and Primary both mean the shot table, Fallback and Secondary the receiver table. X
	 * counts shot rows, Y receiver rows.
	 */
	public Table_Abstract getPrimaryTable() { return RefractionModel.getInstance().shotTable(); }
	public Table_Abstract getSecondaryTable() { return RefractionModel.getInstance().receiverTable(); }
	public Table_Abstract getMainTable() { return getPrimaryTable(); }
	public Table_Abstract getFallbackTable() { return getSecondaryTable(); }
	public int getMainCount() { return getPrimaryTable().row_count(); }
	public int getFallbackCount() { return getSecondaryTable().row_count(); }
	public int getXCount() { return getMainCount(); }
	public int getYCount() { return getFallbackCount(); }

	// the column of a layer's property: the elevation of its bottom, its velocity
	public String getColumnName(int layer, NodeKey key)
	{
		// Elevation column 0 is the surface, so layer 0's bottom is elevation column 1, while its
		// velocity is velocity column 0.
		return key == NodeKey.Elevation ? Pecos.getColNameElev(layer + 1) : Pecos.getColNameVel(layer);
	}

	// the range of the surface elevation over shots and receivers
	public Range_Double getElevationRange()
	{
		Range_Double range = new Range_Double();
		String column = Pecos.getColNameElev(0);
		for (Table_Abstract table : new Table_Abstract[] { getPrimaryTable(), getSecondaryTable() })
			if (table.column_exists(column))
				for (int row = 0; row < table.row_count(); row++)
					range.expandRange(table.getDouble(row, table.column_indexOfColumn(column)));
		return range;
	}

	/**
	 * Returns the column's index, appending a Double column when the table lacks it.
	 */
	protected static int column(Table_Abstract table, String name)
	{
		return table.column_exists(name) ? table.column_indexOfColumn(name) : table.column_append(name, DataType.Double);
	}

	public void fillColumn(String name, double value)
	{
		for (Table_Abstract table : new Table_Abstract[] { getPrimaryTable(), getSecondaryTable() })
		{
			int c = column(table, name);
			for (int row = 0; row < table.row_count(); row++)
				table.putDouble(row, c, value);
		}
	}

	public void offsetColumn(String name, double offset)
	{
		for (Table_Abstract table : new Table_Abstract[] { getPrimaryTable(), getSecondaryTable() })
		{
			int c = column(table, name);
			for (int row = 0; row < table.row_count(); row++)
				table.putDouble(row, c, table.getDouble(row, c) + offset);
		}
	}

	// keeps the column's values within minimum..maximum at the stations the polygon usage selects
	public void filterColumn(String name, double minimum, double maximum, PolygonUsage usage)
	{
		RangeFilter polygon = ProjectSession.get().getRangeFilter();
		for (Table_Abstract table : new Table_Abstract[] { getPrimaryTable(), getSecondaryTable() })
		{
			int c = column(table, name);
			int xc = table.column_indexOfColumn(VelocityModel.XColumn), yc = table.column_indexOfColumn(VelocityModel.YColumn);
			for (int row = 0; row < table.row_count(); row++)
			{
				// Inside skips rows outside the polygon and Outside skips rows inside it. NotUsed,
				// or no polygon, edits every row.
				if (usage != PolygonUsage.NotUsed && polygon != null
						&& polygon.contains(table.getDouble(row, xc), table.getDouble(row, yc)) != (usage == PolygonUsage.Inside))
					continue;
				// Values are clamped, not removed: with 500..3000, 4200 becomes 3000.
				table.putDouble(row, c, Math.max(minimum, Math.min(maximum, table.getDouble(row, c))));
			}
		}
	}

	// the mean of the column's values within minimum..maximum over shots and receivers
	public double getColumnAverage(String name, double minimum, double maximum)
	{
		double sum = 0;
		int count = 0;
		// Shots and receivers are pooled row by row. Values 1000, 1500 and 9000 with range 0..5000
		// give 1250. With no value in range the result is 0.0.
		for (Table_Abstract table : new Table_Abstract[] { getPrimaryTable(), getSecondaryTable() })
			if (table.column_exists(name))
				for (int row = 0; row < table.row_count(); row++)
				{
					double value = table.getDouble(row, table.column_indexOfColumn(name));
					if (value >= minimum && value <= maximum)
					{
						sum += value;
						count++;
					}
				}
		return count > 0 ? sum / count : 0.0;
	}
}
