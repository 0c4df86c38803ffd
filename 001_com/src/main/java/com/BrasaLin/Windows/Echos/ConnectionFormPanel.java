/*
 * Three stacked text fields for the user name, host name and port of a server connection, each
 * read back trimmed. The single-column grid gives every field the full width, in the order they
 * are added.
 */
package com.BrasaLin.Windows.Echos;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

// The connection to the seismic-processing system's server: user, host and port.
public class ConnectionFormPanel extends JPanel
{
	protected JTextField userField = new JTextField(), hostField = new JTextField(), portField = new JTextField();

	public ConnectionFormPanel()
	{
		super(new GridLayout(0, 1, 3, 3));
		add(userField);
		add(hostField);
		add(portField);
	}

	public String getUserName() { return userField.getText().trim(); }
	public String getHostName() { return hostField.getText().trim(); }

	public int getPortNumber()
	{
		// A blank or non-numeric port such as "80a" gives 0 instead of throwing, so callers must
		// treat 0 as "no port".
		try { return Integer.parseInt(portField.getText().trim()); }
		catch (NumberFormatException e) { return 0; }
	}
}
