/*
 * Shows and edits the position and data type of one dictionary entry. load() fills the two widgets
 * and then binds the entry, each action calls store(), which writes both back and tells the owner,
 * and clear() unbinds and blanks the row.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.GenericObjectListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

// A row with the byte position and data type of one dictionary entry; edits are written to the entry at once.
public class FieldRow
{
	public final JTextField positionField = new JTextField(5);
	public final JComboBox<DataType> dataTypeBox = new JComboBox<>(DataType.values());
	protected final GenericObjectListener.Listener owner;
	protected Segy_Dictionary.Entry entry;

	public FieldRow(GenericObjectListener.Listener owner)
	{
		this.owner = owner;
		positionField.addActionListener(e -> store());
		dataTypeBox.addActionListener(e -> store());
	}

	protected void store()
	{
		if (entry == null)
			return;
		try { entry.position = Integer.parseInt(positionField.getText().trim()); }
		catch (NumberFormatException e) { positionField.setText(Integer.toString(entry.position)); }
		entry.dataType = (DataType) dataTypeBox.getSelectedItem();
		if (owner != null)
			owner.handleGenericObjectListener(this, entry);
	}

	public void load(Segy_Dictionary.Entry entry)
	{
		// Unbinding first keeps the action event that setSelectedItem fires from storing a
		// half-loaded row into the previously bound entry.
		this.entry = null;
		positionField.setText(Integer.toString(entry.position));
		dataTypeBox.setSelectedItem(entry.dataType);
		this.entry = entry;
	}

	public void clear()
	{
		entry = null;
		positionField.setText("");
		dataTypeBox.setSelectedIndex(0);
	}
}
