package com.BrasaLin;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

// The program's version, the Java it runs on and its home folder.
public class OverviewPanel extends JPanel
{
	public OverviewPanel()
	{
		super(new GridLayout(0, 1));
		add(new JLabel(ChangeLog_Flatirons.singleton().currentVersion()));
		add(new JLabel(System.getProperty("java.version") + " " + System.getProperty("os.name")));
		add(new JLabel(SharedApplicationData.singleton().homeDirectory()));
	}
}
