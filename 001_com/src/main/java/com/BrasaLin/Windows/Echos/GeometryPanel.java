/*
 * Wizard page where the user types a customer and a survey name. When the page is left, saveValues
 * opens that survey into the shared settings, where the later pages read it. It shows the survey's
 * status, or the error text if opening failed.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchosLibrary;

import javax.swing.JLabel;
import javax.swing.JTextField;

// The survey to read: its customer and name; leaving the page opens it.
public class GeometryPanel extends EchoPage
{
	protected JTextField customerField = new JTextField(), nameField = new JTextField();
	protected JLabel statusLabel = new JLabel(" ");

	public GeometryPanel(EchoSettings settings)
	{
		super(settings);
		add(customerField);
		add(nameField);
		add(statusLabel);
	}

	/**
	 * Only the name is needed to leave the page, unlike the other pages, which need an open survey
	 * because this page is what opens it.
	 */
	@Override public boolean isComplete() { return !nameField.getText().trim().isEmpty(); }
	@Override public void refresh() { statusLabel.setText(settings.survey == null ? " " : settings.survey.getStatus()); }

	@Override
	public void saveValues()
	{
		try
		{
			// The literal 1 is passed on to openSurvey unchanged.
			settings.survey = EchosLibrary.openSurvey(customerField.getText().trim(), nameField.getText().trim(), 1);
			statusLabel.setText(settings.survey.getStatus());
		}
		catch (Exception e)
		{
			// A failed open clears any survey opened earlier. The later pages then report
			// incomplete, and the message stays on this page.
			settings.survey = null;
			statusLabel.setText(e.getMessage());
			ExceptionMonitor.add(e);
		}
	}
}
