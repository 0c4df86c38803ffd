package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.GenericObjectListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

// A row with the byte position and data type of one dictionary entry; edits are written to the entry at once.
public class FieldRow
{
	public final JTextField firstField = new JTextField(5);
	public final JComboBox<DataType> secondField = new JComboBox<>(DataType.values());
	protected final GenericObjectListener.Listener owner;
	protected Segy_Dictionary.Entry entry;

	public FieldRow(GenericObjectListener.Listener owner)
	{
		this.owner = owner;
		firstField.addActionListener(e -> store());
		secondField.addActionListener(e -> store());
	}

	protected void store()
	{
		if (entry == null)
			return;
		try { entry.position = Integer.parseInt(firstField.getText().trim()); }
		catch (NumberFormatException e) { firstField.setText(Integer.toString(entry.position)); }
		entry.dataType = (DataType) secondField.getSelectedItem();
		if (owner != null)
			owner.handleGenericObjectListener(this, entry);
	}

	public void load(Segy_Dictionary.Entry entry)
	{
		this.entry = null;
		firstField.setText(Integer.toString(entry.position));
		secondField.setSelectedItem(entry.dataType);
		this.entry = entry;
	}

	public void clear()
	{
		entry = null;
		firstField.setText("");
		secondField.setSelectedIndex(0);
	}
}
