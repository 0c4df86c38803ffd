package com.BrasaLin;

import com.BrasaLin.Windows.Shared.EnvironmentTablePane;
import com.BrasaLin.Windows.Shared.ExceptionMonitorPanel;
import com.BrasaLin.Windows.Shared.SystemPropertiesTablePane;

import javax.swing.JTabbedPane;

// Help for support: the program's system properties, its environment and the errors it met.
public class HelpWindow extends JTabbedPane
{
	public HelpWindow()
	{
		addTab("", new SystemPropertiesTablePane());
		addTab("", new EnvironmentTablePane());
		addTab("", new ExceptionMonitorPanel());
	}
}
