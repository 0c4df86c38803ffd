package com.BrasaLin;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// Shows the traces of the trace lists (TracePanel).
public class TraceDisplayPanel extends JPanel
{
	public TraceDisplayPanel()
	{
		super(new BorderLayout());
		add(new TracePanel(), BorderLayout.CENTER);
	}
}
