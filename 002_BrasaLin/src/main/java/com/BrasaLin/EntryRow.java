/*
 * Keeps a row of widgets and one dictionary entry in step. bind() copies the entry into the
 * widgets, and any action on a box calls store(), which writes every widget back into the entry
 * and then tells the owner. reset() unbinds the entry and blanks the text boxes, and setBound()
 * turns the editing widgets on or off as a group.
 */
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
	public final JComboBox<DataType> outputTypeBox = new JComboBox<>(DataType.values());
	public final JTextField positionBox = new JTextField(5);
	public final JTextField offsetBox = new JTextField(5);
	public final JComboBox<Segy_Dictionary.Modification> modificationBox = new JComboBox<>(Segy_Dictionary.Modification.values());
	public final JTextField scaleBox = new JTextField(5);
	public Segy_Dictionary.Entry entry;
	protected final GenericObjectListener.Listener owner;
	/**
	 * True while bind() or reset() fills the widgets; setSelectedItem on a combo box fires its
	 * action listener, so without this guard store() would write a half-loaded row into the entry.
	 */
	protected boolean loading;

	public EntryRow(GenericObjectListener.Listener owner)
	{
		this.owner = owner;
		typeBox.addActionListener(e -> store());
		outputTypeBox.addActionListener(e -> store());
		positionBox.addActionListener(e -> store());
		offsetBox.addActionListener(e -> store());
		modificationBox.addActionListener(e -> store());
		scaleBox.addActionListener(e -> store());
		setBound(false);
	}

	protected void store()
	{
		if (loading || entry == null)
			return;
		entry.dataType = (DataType) typeBox.getSelectedItem();
		entry.outputType = (DataType) outputTypeBox.getSelectedItem();
		entry.modification = (Segy_Dictionary.Modification) modificationBox.getSelectedItem();
		try
		{
			entry.position = Integer.parseInt(positionBox.getText().trim());
			entry.offset = Integer.parseInt(offsetBox.getText().trim());
			entry.scale = Double.parseDouble(scaleBox.getText().trim());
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
		outputTypeBox.setSelectedItem(entry.outputType);
		positionBox.setText(Integer.toString(entry.position));
		offsetBox.setText(Integer.toString(entry.offset));
		modificationBox.setSelectedItem(entry.modification);
		scaleBox.setText(Double.toString(entry.scale));
		loading = false;
	}

	public void reset()
	{
		loading = true;
		entry = null;
		// The name label is cleared only when the row is enabled for editing, and the combo boxes
		// keep their selection.
		if (button.isEnabled())
			text.setText(" ");
		positionBox.setText("");
		offsetBox.setText("");
		scaleBox.setText("");
		loading = false;
	}

	public void setBound(boolean bound)
	{
		button.setEnabled(bound);
		typeBox.setEnabled(bound);
		outputTypeBox.setEnabled(bound);
		positionBox.setEnabled(bound);
		offsetBox.setEnabled(bound);
		modificationBox.setEnabled(bound);
		scaleBox.setEnabled(bound);
	}
}
