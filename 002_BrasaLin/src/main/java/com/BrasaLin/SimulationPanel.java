package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// The 3-D wave simulation: its button runs the grid processor and the status shows the traces it made.
public class SimulationPanel extends JPanel
{
	protected final PanelBase panel = new PanelBase(this);
	protected final GridProcessor processor = new GridProcessor();

	public SimulationPanel()
	{
		super(new BorderLayout());
		add(panel.runButton, BorderLayout.NORTH);
		add(panel.settings, BorderLayout.CENTER);
		add(panel.statusLabel, BorderLayout.SOUTH);
		panel.runButton.addActionListener(e -> run());
	}

	protected void run()
	{
		try
		{
			processor.reconstruct();
			panel.statusLabel.setText(Integer.toString(processor.getOutputEnsemble().traceCount()));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
