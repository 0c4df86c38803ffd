/*
 * Four Swing controls mirror one dictionary entry. setEntry copies the entry's position, data
 * type, modification and scale into them, and applyChanges writes the controls back into the
 * entry. An action on any control (Enter in a text field, a selection in a box) reports the group
 * and its current entry to the owner. Since nothing is written back on that report, the owner
 * decides when to call applyChanges.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.GenericObjectListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

// Fields editing one header entry of a Segy dictionary: byte position, data type, modification and scale.
public class HeaderFieldGroup
{
	public final JTextField positionField = new JTextField(5);
	public final JComboBox<DataType> dataTypeBox = new JComboBox<>(DataType.values());
	public final JComboBox<Segy_Dictionary.Modification> modificationBox = new JComboBox<>(Segy_Dictionary.Modification.values());
	public final JTextField scaleField = new JTextField(5);
	protected final GenericObjectListener.Listener owner;
	protected Segy_Dictionary.Entry entry;

	public HeaderFieldGroup(GenericObjectListener.Listener owner)
	{
		this.owner = owner;
		positionField.addActionListener(e -> changed());
		dataTypeBox.addActionListener(e -> changed());
		modificationBox.addActionListener(e -> changed());
		scaleField.addActionListener(e -> changed());
	}

	protected void changed()
	{
		if (owner != null)
			owner.handleGenericObjectListener(this, entry);
	}

	/**
	 * The entry is stored before the boxes are filled because setSelectedItem can fire the boxes'
	 * action listeners, and those report the current entry to the owner. The entry must not be
	 * null.
	 */
	public void setEntry(Segy_Dictionary.Entry entry)
	{
		this.entry = entry;
		positionField.setText(Integer.toString(entry.position));
		dataTypeBox.setSelectedItem(entry.dataType);
		modificationBox.setSelectedItem(entry.modification);
		scaleField.setText(Double.toString(entry.scale));
	}

	public void applyChanges()
	{
		if (entry == null)
			return;
		// Text that does not parse, such as "12a", leaves the entry's old position in place and
		// puts it back in the field; the scale below is handled the same way.
		try { entry.position = Integer.parseInt(positionField.getText().trim()); }
		catch (NumberFormatException e) { positionField.setText(Integer.toString(entry.position)); }
		entry.dataType = (DataType) dataTypeBox.getSelectedItem();
		// The output type always follows the chosen data type, so an edit here keeps the two
		// equal.
		entry.outputType = entry.dataType;
		entry.modification = (Segy_Dictionary.Modification) modificationBox.getSelectedItem();
		try { entry.scale = Double.parseDouble(scaleField.getText().trim()); }
		catch (NumberFormatException e) { scaleField.setText(Double.toString(entry.scale)); }
	}
}
