/*
 * A tabbed pane where addPanel adds each page under its title.
 */
package com.BrasaLin.Windows.Shared;

import java.awt.Component;

import javax.swing.JTabbedPane;

// Named pages as tabs.
public class ContentPanel extends JTabbedPane
{
	public void addPanel(String title, Component panel)
	{
		addTab(title, panel);
	}
}
