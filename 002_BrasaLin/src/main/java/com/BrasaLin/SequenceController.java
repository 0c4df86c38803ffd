/*
 * Panel that builds its own worker sequence of the given type and shows that sequence's steps in a
 * SequenceView filling the whole panel.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// Holds a worker sequence of its own and shows its steps.
public class SequenceController extends JPanel
{
	public final String name;
	/**
	 * Created here and owned by this panel; getSequence() hands it out to callers.
	 */
	protected final EnsembleWorker_Sequence sequence;

	public SequenceController(String name, EnsembleWorker_Sequence.SequenceType type)
	{
		super(new BorderLayout());
		this.name = name;
		sequence = new EnsembleWorker_Sequence(type);
		add(new SequenceView(sequence), BorderLayout.CENTER);
	}

	public EnsembleWorker_Sequence getSequence() { return sequence; }
}
