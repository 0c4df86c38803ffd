/*
 * Wizard page that chooses the line path the import writes into, kept in settings.path. refresh
 * lists the lines the data source already holds, and picking one copies it into the editable path
 * field. saveValues stores the trimmed field.
 */
package com.BrasaLin.Windows.Echos;

import javax.swing.JComboBox;
import javax.swing.JTextField;

// The line the survey is read into: one of the lines already read, or a new path.
public class OutputPage extends EchoPage
{
	protected SeisDataSource source;
	protected JComboBox<String> lineCombo = new JComboBox<String>();
	protected JTextField pathField = new JTextField();

	public OutputPage(EchoSettings settings, SeisDataSource source)
	{
		super(settings);
		this.source = source;
		add(lineCombo);
		add(pathField);
		// The selection is null while the combo is being emptied, so only a real choice overwrites
		// the field.
		lineCombo.addActionListener(e -> {
			if (lineCombo.getSelectedItem() != null)
				pathField.setText((String) lineCombo.getSelectedItem());
		});
	}

	@Override public boolean isComplete() { return !pathField.getText().trim().isEmpty(); }

	@Override
	public void refresh()
	{
		lineCombo.removeAllItems();
		// Without a data source the combo stays empty and only a typed path is possible.
		if (source != null)
			for (String line : source.getLines())
				lineCombo.addItem(line);
		// Filling an empty combo can select its first line and copy it into the field, so the
		// saved path is written after the refill to win over that.
		pathField.setText(settings.path);
	}

	@Override public void saveValues() { settings.path = pathField.getText().trim(); }
}
