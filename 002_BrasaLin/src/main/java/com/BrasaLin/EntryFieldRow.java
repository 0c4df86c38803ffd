/*
 * Extends a header field group with a checkbox and a number field for the bound entry's flag and
 * value; a ticked box disables the field, and each change calls changed().
 */
package com.BrasaLin;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.GenericObjectListener;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

// A titled row of entry fields which also says whether the entry is read and which value it takes when not.
public class EntryFieldRow extends HeaderFieldGroup
{
	public final String title;
	public final JCheckBox flagBox = new JCheckBox();
	public final JTextField valueField = new JTextField(5);

	public EntryFieldRow(GenericObjectListener.Listener owner, String title)
	{
		super(owner);
		this.title = title;
		flagBox.addActionListener(e -> { valueField.setEnabled(!flagBox.isSelected()); changed(); });
		valueField.addActionListener(e -> changed());
	}

	@Override
	public void setEntry(Segy_Dictionary.Entry entry)
	{
		super.setEntry(entry);
		flagBox.setSelected(entry.flag);
		valueField.setText(Double.toString(entry.value));
		valueField.setEnabled(!entry.flag);
	}

	@Override
	public void applyChanges()
	{
		super.applyChanges();
		if (entry == null)
			return;
		entry.flag = flagBox.isSelected();
		// The flag is already stored at this point; a value that does not parse is dropped, and
		// the field shows the entry's current value again.
		try { entry.value = Double.parseDouble(valueField.getText().trim()); }
		catch (NumberFormatException e) { valueField.setText(Double.toString(entry.value)); }
	}
}
