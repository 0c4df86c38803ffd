package com.BrasaLin.Windows.Refraction.Picking;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

// The switches the picking code reads while it runs; as a panel it lets the user stop a running pass over the traces.
public class RuntimeFlags extends JPanel
{
	protected static boolean stopped = false;
	protected static boolean strictMode = true;
	protected static boolean fastPath = false;
	protected static boolean looping = true;
	protected static boolean earlyExit = false;

	protected JCheckBox stopCheck = new JCheckBox("");

	public RuntimeFlags()
	{
		super(new FlowLayout(FlowLayout.LEFT));
		stopCheck.setSelected(stopped);
		stopCheck.addActionListener(e -> stopped = stopCheck.isSelected());
		add(stopCheck);
	}

	public static boolean isStopped() { return stopped; }
	public static boolean isStrictMode() { return strictMode; }
	public static boolean isFastPath() { return fastPath; }
	public static boolean isLoopingEnabled() { return looping; }
	public static boolean isEarlyExitEnabled() { return earlyExit; }
}
