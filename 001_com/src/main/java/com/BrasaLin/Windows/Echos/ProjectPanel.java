package com.BrasaLin.Windows.Echos;

import javax.swing.JLabel;
import javax.swing.JTextField;

// The project text of an import: the name the records are filed under, proposed from the wizard's settings.
public class ProjectPanel extends EchoPage
{
	protected String proposal;
	protected JTextField textField = new JTextField();

	public ProjectPanel(String title, EchoSettings settings, SeisDataSource source, String proposal)
	{
		super(settings);
		this.proposal = proposal;
		add(new JLabel(title));
		add(textField);
	}

	@Override public boolean isComplete() { return !textField.getText().trim().isEmpty(); }
	@Override public void refresh() { textField.setText(settings.text.isEmpty() ? proposal : settings.text); }
	@Override public void saveValues() { settings.text = textField.getText().trim(); }
}
