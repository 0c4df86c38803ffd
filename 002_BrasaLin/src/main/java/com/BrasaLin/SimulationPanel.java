package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// The 3-D wave simulation: its button runs the grid processor on the project's first shot and the status shows the
// traces it made.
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
			RefractionModel model = RefractionModel.getInstance();
			model.ensemble_Shot(processor.getInputEnsemble(), model.shotTable().getInt(0, 0), true);
			processor.reconstruct();
			panel.statusLabel.setText(Integer.toString(processor.getOutputEnsemble().traceCount()));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
