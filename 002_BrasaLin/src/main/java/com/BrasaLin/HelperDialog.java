package com.BrasaLin;

import javax.swing.JDialog;

// The help window (system properties, environment, errors) in a dialog of its own.
public class HelperDialog extends JDialog
{
	public HelperDialog(boolean modal)
	{
		setModal(modal);
		add(new HelpWindow());
		setSize(800, 600);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
	}

	public void display()
	{
		setLocationRelativeTo(null);
		setVisible(true);
	}
}
