package com.BrasaLin;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// The steps of a sequence, for the data of the settings.
public class SequencePanel extends JPanel
{
	public final Settings settings;
	public final EnsembleWorker_Sequence sequence;

	public SequencePanel(Settings settings, EnsembleWorker_Sequence sequence)
	{
		super(new BorderLayout());
		this.settings = settings;
		this.sequence = sequence;
		add(new SequenceView(sequence), BorderLayout.CENTER);
	}
}
