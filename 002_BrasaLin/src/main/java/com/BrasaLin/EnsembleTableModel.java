/*
 * Lists the trace groups of one gather for a table. setEnsemble hands the gather to a group
 * manager and rebuilds two lists that run parallel to its groups: the shown flags and the colours,
 * which hold the editable state the manager's groups do not. The id and trace count columns read
 * the group directly. Edits to the last two columns only change these lists and then broadcast
 * this model to the listener object, so views that draw the groups must read the flags and colours
 * back from here.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleGroupManager;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

// The trace groups of the shown gather: per group its id, trace count, whether it is shown and its colour
// (the last two editable; edits are told to the manager's listeners).
public class EnsembleTableModel extends AbstractTableModel
{
	protected static EnsembleTableModel instance;
	protected final EnsembleGroupManager groups = new EnsembleGroupManager();
	protected final GenericObjectListener manager = new GenericObjectListener();
	protected final ArrayList<Boolean> shown = new ArrayList<Boolean>();
	protected final ArrayList<Color> colors = new ArrayList<Color>();

	public static EnsembleTableModel getInstance()
	{
		if (instance == null)
			instance = new EnsembleTableModel();
		return instance;
	}

	public GenericObjectListener getManager() { return manager; }

	// one group per gather
	public void setEnsemble(Ensemble ensemble)
	{
		groups.setParentEnsemble(ensemble);
		groups.prepareNoGrouping();
		shown.clear();
		colors.clear();
		for (int i = 0; i < groups.groups.size(); i++)
		{
			shown.add(true);
			// Hues step by 0.618 and Color.getHSBColor uses only the fractional part, so
			// neighbouring groups differ widely: group 0 gets hue 0, group 1 gets 0.618 and group
			// 2 gets 0.236.
			colors.add(Color.getHSBColor(i * 0.618f, 0.8f, 0.9f));
		}
		fireTableDataChanged();
	}

	@Override public int getRowCount() { return groups.groups.size(); }
	@Override public int getColumnCount() { return 4; }
	@Override public String getColumnName(int column) { return ""; }
	@Override public Class<?> getColumnClass(int column) { return column == 2 ? Boolean.class : column == 3 ? Color.class : String.class; }
	@Override public boolean isCellEditable(int row, int column) { return column >= 2; }

	@Override
	public Object getValueAt(int row, int column)
	{
		EnsembleGroupManager.GroupInfo group = groups.groups.get(row);
		if (column == 0) return Integer.toString(group.groupId);
		if (column == 1) return Integer.toString(group.ensemble.traceCount());
		return column == 2 ? shown.get(row) : colors.get(row);
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		if (column == 2)
			shown.set(row, (Boolean)value);
		else if (column == 3 && value instanceof Color)
			colors.set(row, (Color)value);
		manager.broadcast(this, null);
	}
}
