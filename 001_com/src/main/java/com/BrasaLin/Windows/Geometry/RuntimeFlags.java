package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Geometry.GeometryIndex;

import javax.swing.JTabbedPane;

// Static switches that steer the geometry code while it runs, and the window of a geometry project: the validation of
// its tables and the integer columns of its headers.
public class RuntimeFlags
{
	protected static boolean enabled = true, halted = false, suspended = false, quickMatch = false, fullParse = true;

	public static boolean isEnabled() { return enabled; }
	public static boolean isHalted() { return halted; }
	public static boolean isSuspended() { return suspended; }
	public static boolean isQuickMatch() { return quickMatch; }
	public static boolean isFullParse() { return fullParse; }
	public static boolean isFullMode() { return !suspended; }
	public static boolean isLimitedMode() { return suspended; }

	public static JTabbedPane createPanel(String name)
	{
		JTabbedPane tabs = new JTabbedPane();
		try
		{
			GeometryIndex index = new GeometryIndex(name);
			tabs.addTab("", new ValidationPanel(index));
			tabs.addTab("", new IntegerTablePanel(index));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return tabs;
	}
}
