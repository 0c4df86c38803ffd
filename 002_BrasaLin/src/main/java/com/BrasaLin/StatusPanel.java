package com.BrasaLin;

import javax.swing.JLabel;

// The status line of an ensemble view.
public class StatusPanel extends JLabel
{
	public StatusPanel()
	{
		super(" ");
	}
}
