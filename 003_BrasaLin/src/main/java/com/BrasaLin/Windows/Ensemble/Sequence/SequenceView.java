package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

// Shows the workers of a sequence and re-applies it on request: its listeners run it again on their data.
public class SequenceView extends JPanel {
	protected final EnsembleWorker_Sequence sequence;
	protected Thread runner;

	public SequenceView(EnsembleWorker_Sequence sequence) {
		super(new BorderLayout());
		this.sequence = sequence;
		add(new JScrollPane(new SequencePanel(sequence)), BorderLayout.CENTER);
	}

	public void run() {
		halt();
		runner = new Thread(() -> sequence.emit(EnsembleWorker_Sequence.MessageType.SequenceModified, null));
		runner.start();
	}

	public void halt() {
		if (runner != null && runner.isAlive()) {
			runner.interrupt();
		}
	}
}
