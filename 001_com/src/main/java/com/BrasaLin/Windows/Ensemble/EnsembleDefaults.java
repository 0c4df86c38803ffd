/*
 * Two linked combos choose a header as a table name and one of that table's column names, both
 * taken from an ensemble header dictionary. A user change to either combo broadcasts the chosen
 * column name through the picker listener. Programmatic changes (new dictionary, pick plane,
 * setSelection) set the updating guard and so broadcast nothing. The table combo must be filled
 * before the column combo, because the columns come from the selected table.
 */
package com.BrasaLin.Windows.Ensemble;

import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;

import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

// Picks one header of an ensemble as table and column name; each pick plane has its own default header.
public class EnsembleDefaults extends JPanel
{
	protected JComboBox<String> tableCombo = new JComboBox<String>();
	protected JComboBox<String> columnCombo = new JComboBox<String>();
	protected EnsembleHeaderDictionary dictionary;
	/**
	 * One (table, column) pair per pick plane; setDefaults replaces any earlier pair for the same
	 * plane.
	 */
	protected HashMap<PickPlaneEnum, String[]> defaults = new HashMap<PickPlaneEnum, String[]>();
	protected GenericObjectListener picker = new GenericObjectListener();
	/**
	 * True while the code itself changes the combos, so their listeners do not treat the change as
	 * a user choice.
	 */
	protected boolean updating = false;

	public EnsembleDefaults(int spacing, String title)
	{
		super(new GridLayout(1, 2, spacing, spacing));
		if (title != null && !title.isEmpty())
			setBorder(BorderFactory.createTitledBorder(title));
		add(tableCombo);
		add(columnCombo);
		// A new table invalidates the column list; the refill leaves the new table's first column
		// selected, and that is what gets broadcast.
		tableCombo.addActionListener(e -> {
			if (updating)
				return;
			fillColumns(null);
			changed();
		});
		columnCombo.addActionListener(e -> {
			if (!updating)
				changed();
		});
	}

	/**
	 * Only the column name is sent, with this panel as the source; listeners read the table
	 * through getFirstName.
	 */
	protected void changed() { picker.broadcast(this, getSecondName()); }

	public GenericObjectListener getPicker() { return picker; }

	public void setDefaults(PickPlaneEnum plane, String firstName, String secondName)
	{
		defaults.put(plane, new String[] { firstName, secondName });
	}

	public void setPickPlane(PickPlaneEnum plane)
	{
		// A plane with no defaults leaves the current selection unchanged.
		String[] names = defaults.get(plane);
		if (names != null)
			setSelection(names[0], names[1]);
	}

	public void setDictionary(EnsembleHeaderDictionary headers)
	{
		// The old names are read before the combo is emptied so they can be selected again in the
		// new dictionary. A name the new dictionary lacks is ignored by setSelectedItem, leaving
		// the first table.
		String first = getFirstName(), second = getSecondName();
		dictionary = headers;
		updating = true;
		tableCombo.removeAllItems();
		// A null dictionary leaves both combos empty once setSelection refills the columns.
		if (dictionary != null)
			for (String table : dictionary.getListOfTableNames())
				tableCombo.addItem(table);
		updating = false;
		setSelection(first, second);
	}

	/**
	 * Refills the columns of the selected table and selects the given column if it is in the list;
	 * null or an unknown name leaves the first column. Nothing is broadcast here.
	 */
	protected void fillColumns(String selected)
	{
		updating = true;
		columnCombo.removeAllItems();
		String table = getFirstName();
		if (dictionary != null && table != null)
			for (String column : dictionary.getListOfColumnNames(table))
				columnCombo.addItem(column);
		if (selected != null)
			columnCombo.setSelectedItem(selected);
		updating = false;
	}

	public void setSelection(String firstName, String secondName)
	{
		updating = true;
		// A null table name keeps the current table, but its columns are still refilled and the
		// column is reselected.
		if (firstName != null)
			tableCombo.setSelectedItem(firstName);
		updating = false;
		fillColumns(secondName);
	}

	public String getFirstName() { return (String) tableCombo.getSelectedItem(); }
	public String getSecondName() { return (String) columnCombo.getSelectedItem(); }

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		tableCombo.setEnabled(enabled);
		columnCombo.setEnabled(enabled);
	}
}
