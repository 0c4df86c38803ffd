package com.BrasaLin.Windows.Echos;

import javax.swing.JLabel;

// The settings of the wizard so far: line path, text, software label, mode and survey.
public class HeaderPanel extends EchoPage
{
	protected JLabel[] labels = { new JLabel(), new JLabel(), new JLabel(), new JLabel(), new JLabel() };

	public HeaderPanel(EchoSettings settings)
	{
		super(settings);
		for (JLabel l : labels)
			add(l);
	}

	@Override
	public void refresh()
	{
		labels[0].setText(settings.path);
		labels[1].setText(settings.text);
		labels[2].setText(settings.label);
		labels[3].setText(Integer.toString(settings.mode));
		labels[4].setText(settings.survey == null ? "" : settings.survey.getStatus());
	}

	@Override public void saveValues() { }
}
