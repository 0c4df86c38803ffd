package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;

// Edits the processing settings: bin size, numbers of layers and of layer velocities.
public class OptionsDialog extends CalibrationDialog
{
	public OptionsDialog(boolean modal)
	{
		super(null, "", ProcessingSettings.BinSize, ProcessingSettings.LayerCount, ProcessingSettings.VelocityCount);
		setModal(modal);
	}

	public void display()
	{
		ProcessingSettings settings = ProjectSession.settings();
		setField(0, Double.toString(settings.binSize()));
		setField(1, Integer.toString(settings.layers().count()));
		setField(2, Integer.toString(settings.velocities().count()));
		showDialog();
	}

	// OK stores the values (the dialog need not be modal)
	@Override
	public void actionPerformed(java.awt.event.ActionEvent event)
	{
		super.actionPerformed(event);
		if (!accepted)
			return;
		ProcessingSettings settings = ProjectSession.settings();
		settings.double_put(ProcessingSettings.BinSize, getValue(0, 25.0, 0.1, 100000.0));
		settings.int_put(ProcessingSettings.LayerCount, getInt(1, 2, 1, Ensemble.MaxDelayLayers));
		settings.int_put(ProcessingSettings.VelocityCount, getInt(2, 2, 1, Ensemble.MaxDelayLayers));
		ProjectSession.get().saveSettings();
	}
}
