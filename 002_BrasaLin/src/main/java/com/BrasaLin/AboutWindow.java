package com.BrasaLin;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// About the program: its change log and the free memory.
public class AboutWindow extends JPanel
{
	public AboutWindow()
	{
		super(new BorderLayout());
		add(new ChangeLogPane(), BorderLayout.CENTER);
		add(new MemoryStatusBar(1), BorderLayout.SOUTH);
	}
}
