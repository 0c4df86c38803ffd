package com.BrasaLin;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// Chooses the trace headers that gathers are sorted and keyed by (EnsembleSortWidget).
public class HeaderSelectPanel extends JPanel
{
	public HeaderSelectPanel()
	{
		super(new BorderLayout());
		add(new EnsembleSortWidget(), BorderLayout.NORTH);
	}
}
