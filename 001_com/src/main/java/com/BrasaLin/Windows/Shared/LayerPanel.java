package com.BrasaLin.Windows.Shared;

import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

// Control pages stacked as tabs, each shown by its icon with its title as tool tip.
public class LayerPanel extends JTabbedPane
{
	public void addPanel(ButtonIcon icon, Component panel, String title)
	{
		addTab(null, ToolIcons.iconFor(icon), new JScrollPane(panel), title);
	}

	public void addPanel(String title, Component panel)
	{
		addTab(title, new JScrollPane(panel));
	}
}
