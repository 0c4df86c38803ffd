/*
 * Two editable combo boxes pick a header table and then one of its columns from the dictionary.
 * The loading flag mutes the boxes' own listeners while code fills or selects items. A
 * programmatic change therefore reaches the change listener once, from setHeader, rather than once
 * per item added. A table chosen by hand refills the column list before the listeners hear of it.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.util.HashMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;

// Chooses a trace header: its table (header name) and its column (header type), from a header dictionary;
// each pick plane may have a default header. Changes are told to the change listener.
public class HeaderKeySelector extends LinearLayoutWidget
{
	protected final JComboBox<String> tableBox = new JComboBox<String>(), columnBox = new JComboBox<String>();
	protected final GenericObjectListener changeListener = new GenericObjectListener();
	protected final HashMap<PickPlaneEnum, String[]> defaults = new HashMap<PickPlaneEnum, String[]>();
	protected EnsembleHeaderDictionary dictionary;
	protected boolean loading = false;

	public HeaderKeySelector(int spacing, String title)
	{
		super(LinearLayoutWidget.Direction.Horizontal, spacing, null);
		addComponent(new JLabel(title), 0);
		addComponent(tableBox, 5);
		addComponent(columnBox, 5);
		tableBox.setEditable(true);
		columnBox.setEditable(true);
		// The column list is refilled before the broadcast, so listeners read a column that
		// belongs to the new table.
		tableBox.addActionListener(e -> { if (!loading) { fillColumns(); changeListener.broadcast(this, null); } });
		columnBox.addActionListener(e -> { if (!loading) changeListener.broadcast(this, null); });
	}

	public GenericObjectListener getChangeListener() { return changeListener; }
	public String getHeaderName() { return tableBox.getSelectedItem() == null ? "" : tableBox.getSelectedItem().toString(); }
	public String getHeaderType() { return columnBox.getSelectedItem() == null ? "" : columnBox.getSelectedItem().toString(); }

	public void setDefaultHeader(PickPlaneEnum plane, String table, String column)
	{
		defaults.put(plane, new String[] { table, column });
	}

	/**
	 * A plane with no default header leaves the current selection unchanged.
	 */
	public void applyPickPlane(PickPlaneEnum plane)
	{
		if (defaults.containsKey(plane))
			setHeader(defaults.get(plane)[0], defaults.get(plane)[1]);
	}

	/**
	 * The column is selected only after fillColumns has rebuilt the list for the new table.
	 * Because both boxes are editable, a name missing from the list still becomes the selection.
	 */
	public void setHeader(String table, String column)
	{
		loading = true;
		tableBox.setSelectedItem(table);
		fillColumns();
		columnBox.setSelectedItem(column);
		loading = false;
		changeListener.broadcast(this, null);
	}

	/**
	 * The current choice is read before the table list is cleared and is restored afterwards, so a
	 * new dictionary keeps the selection where the same names exist.
	 */
	public void setDictionary(EnsembleHeaderDictionary dictionary)
	{
		String table = getHeaderName(), column = getHeaderType();
		this.dictionary = dictionary;
		loading = true;
		tableBox.removeAllItems();
		for (String name : dictionary.getListOfTableNames())
			tableBox.addItem(name);
		loading = false;
		setHeader(table, column);
	}

	protected void fillColumns()
	{
		if (dictionary == null)
			return;
		// The flag is restored rather than cleared, so a call from setHeader leaves loading true
		// until setHeader finishes.
		boolean was = loading;
		loading = true;
		columnBox.removeAllItems();
		for (String name : dictionary.getListOfColumnNames(getHeaderName()))
			columnBox.addItem(name);
		loading = was;
	}
}
