/*
 * Serves one shared model, from getInstance, listing the pick columns of the ensemble given to
 * setEnsemble: name, colour, symbol size and symbol. Edits change the Entry objects of that
 * ensemble's pickPlotData in place. Each edit then fires a cell update and broadcasts the entry to
 * listeners.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;

import javax.swing.table.AbstractTableModel;

// The pick columns of the current ensemble with their colour, symbol size and symbol; edits are broadcast.
public class PickTableModel extends AbstractTableModel
{
	protected static PickTableModel instance;
	protected EnsembleFirstBreakPickPlotData picks;
	protected GenericObjectListener listener = new GenericObjectListener();

	public static PickTableModel getInstance()
	{
		if (instance == null)
			instance = new PickTableModel();
		return instance;
	}

	public GenericObjectListener getListener() { return listener; }

	// A refresh of the same gather keeps the chosen rows of the tables; another gather clears them.
	public void setEnsemble(Ensemble ensemble)
	{
		EnsembleFirstBreakPickPlotData last = picks;
		int rows = getRowCount();
		picks = ensemble == null ? null : ensemble.pickPlotData();
		// The same pickPlotData object with the same non-zero row count fires only a row update; 3
		// rows before and after on the same gather update rows 0 to 2. Anything else fires a full
		// data change.
		if (picks == last && rows > 0 && rows == getRowCount())
			fireTableRowsUpdated(0, rows - 1);
		else
			fireTableDataChanged();
	}

	@Override public int getRowCount() { return picks == null ? 0 : picks.size(); }
	@Override public int getColumnCount() { return 4; }
	@Override public String getColumnName(int column) { return ""; }
	/**
	 * The name column is read-only; colour, size and symbol can be edited.
	 */
	@Override public boolean isCellEditable(int row, int column) { return column > 0; }

	@Override
	public Class<?> getColumnClass(int column)
	{
		// Column 1 reports Color and column 2 Integer; the name and symbol columns are plain text.
		return column == 1 ? Color.class : column == 2 ? Integer.class : String.class;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		EnsembleFirstBreakPickPlotData.Entry e = picks.getEntry(row);
		switch (column)
		{
			case 0: return e.name;
			case 1: return e.color;
			case 2: return e.size;
			default: return e.symbol.toString();
		}
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		EnsembleFirstBreakPickPlotData.Entry e = picks.getEntry(row);
		// Column 3 arrives as text and is turned back into a symbol by Java2D_PointSymbol.valueOf.
		if (column == 1)
			e.color = (Color) value;
		else if (column == 2)
			e.size = (Integer) value;
		else if (column == 3)
			e.symbol = Java2D_PointSymbol.valueOf(value.toString());
		fireTableCellUpdated(row, column);
		listener.broadcast(this, e);
	}
}
