package com.BrasaLin;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// The processing options of the shot tools.
public class SettingsPanel extends JPanel
{
	public SettingsPanel()
	{
		super(new BorderLayout());
		add(new OptionsPanel(), BorderLayout.NORTH);
	}
}
