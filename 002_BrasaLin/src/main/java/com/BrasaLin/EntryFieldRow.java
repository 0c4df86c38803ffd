package com.BrasaLin;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.GenericObjectListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

// A titled row of entry fields which also says whether the entry is read and which value it takes when not.
public class EntryFieldRow extends HeaderFieldGroup
{
	public final String title;
	public final JCheckBox fifthField = new JCheckBox();
	public final JTextField sixthField = new JTextField(5);

	public EntryFieldRow(GenericObjectListener.Listener owner, String title)
	{
		super(owner);
		this.title = title;
		fifthField.addActionListener(e -> { sixthField.setEnabled(!fifthField.isSelected()); changed(); });
		sixthField.addActionListener(e -> changed());
	}

	@Override
	public void setEntry(Segy_Dictionary.Entry entry)
	{
		super.setEntry(entry);
		fifthField.setSelected(entry.flag);
		sixthField.setText(Double.toString(entry.value));
		sixthField.setEnabled(!entry.flag);
	}

	@Override
	public void applyChanges()
	{
		super.applyChanges();
		if (entry == null)
			return;
		entry.flag = fifthField.isSelected();
		try
		{
			entry.value = Double.parseDouble(sixthField.getText().trim());
		}
		catch (NumberFormatException e)
		{
			sixthField.setText(Double.toString(entry.value));
		}
	}
}
