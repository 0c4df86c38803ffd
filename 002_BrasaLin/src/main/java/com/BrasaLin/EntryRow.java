package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.GenericObjectListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

// One editable row of a dictionary page: remove button, name, input and output type, byte position, offset, modification and scale.
// Edits are written to the bound entry at once.
public class EntryRow
{
	public final JButton button = new JButton("-");
	public final JLabel text = new JLabel(" ");
	public final JComboBox<DataType> typeBox = new JComboBox<>(DataType.values());
	public final JComboBox<DataType> sizeBox = new JComboBox<>(DataType.values());
	public final JTextField startBox = new JTextField(5);
	public final JTextField endBox = new JTextField(5);
	public final JComboBox<Segy_Dictionary.Modification> unitBox = new JComboBox<>(Segy_Dictionary.Modification.values());
	public final JTextField noteBox = new JTextField(5);
	public Segy_Dictionary.Entry entry;
	protected final GenericObjectListener.Listener owner;
	protected boolean loading;

	public EntryRow(GenericObjectListener.Listener owner)
	{
		this.owner = owner;
		typeBox.addActionListener(e -> store());
		sizeBox.addActionListener(e -> store());
		startBox.addActionListener(e -> store());
		endBox.addActionListener(e -> store());
		unitBox.addActionListener(e -> store());
		noteBox.addActionListener(e -> store());
		setBound(false);
	}

	protected void store()
	{
		if (loading || entry == null)
			return;
		entry.dataType = (DataType) typeBox.getSelectedItem();
		entry.outputType = (DataType) sizeBox.getSelectedItem();
		entry.modification = (Segy_Dictionary.Modification) unitBox.getSelectedItem();
		try
		{
			entry.position = Integer.parseInt(startBox.getText().trim());
			entry.offset = Integer.parseInt(endBox.getText().trim());
			entry.scale = Double.parseDouble(noteBox.getText().trim());
		}
		catch (NumberFormatException e) { bind(entry); }
		if (owner != null)
			owner.handleGenericObjectListener(this, entry);
	}

	public void bind(Segy_Dictionary.Entry entry)
	{
		this.entry = entry;
		loading = true;
		text.setText(entry.name);
		typeBox.setSelectedItem(entry.dataType);
		sizeBox.setSelectedItem(entry.outputType);
		startBox.setText(Integer.toString(entry.position));
		endBox.setText(Integer.toString(entry.offset));
		unitBox.setSelectedItem(entry.modification);
		noteBox.setText(Double.toString(entry.scale));
		loading = false;
	}

	public void reset()
	{
		loading = true;
		entry = null;
		if (button.isEnabled())
			text.setText(" ");
		startBox.setText("");
		endBox.setText("");
		noteBox.setText("");
		loading = false;
	}

	public void setBound(boolean bound)
	{
		button.setEnabled(bound);
		typeBox.setEnabled(bound);
		sizeBox.setEnabled(bound);
		startBox.setEnabled(bound);
		endBox.setEnabled(bound);
		unitBox.setEnabled(bound);
		noteBox.setEnabled(bound);
	}
}
