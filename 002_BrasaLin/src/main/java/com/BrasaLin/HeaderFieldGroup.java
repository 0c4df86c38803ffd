package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.GenericObjectListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

// Fields editing one header entry of a Segy dictionary: byte position, data type, modification and scale.
public class HeaderFieldGroup
{
	public final JTextField firstField = new JTextField(5);
	public final JComboBox<DataType> secondField = new JComboBox<>(DataType.values());
	public final JComboBox<Segy_Dictionary.Modification> thirdField = new JComboBox<>(Segy_Dictionary.Modification.values());
	public final JTextField fourthField = new JTextField(5);
	protected final GenericObjectListener.Listener owner;
	protected Segy_Dictionary.Entry entry;

	public HeaderFieldGroup(GenericObjectListener.Listener owner)
	{
		this.owner = owner;
		firstField.addActionListener(e -> changed());
		secondField.addActionListener(e -> changed());
		thirdField.addActionListener(e -> changed());
		fourthField.addActionListener(e -> changed());
	}

	protected void changed()
	{
		if (owner != null)
			owner.handleGenericObjectListener(this, entry);
	}

	public void setEntry(Segy_Dictionary.Entry entry)
	{
		this.entry = entry;
		firstField.setText(Integer.toString(entry.position));
		secondField.setSelectedItem(entry.dataType);
		thirdField.setSelectedItem(entry.modification);
		fourthField.setText(Double.toString(entry.scale));
	}

	public void applyChanges()
	{
		if (entry == null)
			return;
		try
		{
			entry.position = Integer.parseInt(firstField.getText().trim());
		}
		catch (NumberFormatException e)
		{
			firstField.setText(Integer.toString(entry.position));
		}
		entry.dataType = (DataType) secondField.getSelectedItem();
		entry.outputType = entry.dataType;
		entry.modification = (Segy_Dictionary.Modification) thirdField.getSelectedItem();
		try
		{
			entry.scale = Double.parseDouble(fourthField.getText().trim());
		}
		catch (NumberFormatException e)
		{
			fourthField.setText(Double.toString(entry.scale));
		}
	}
}
