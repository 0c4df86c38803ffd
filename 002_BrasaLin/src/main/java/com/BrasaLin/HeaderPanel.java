package com.BrasaLin;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

// A side panel of named sub-panels.
public class HeaderPanel extends JTabbedPane
{
	public void addPanel(String title, JComponent panel)
	{
		addTab(title, panel);
	}
}
