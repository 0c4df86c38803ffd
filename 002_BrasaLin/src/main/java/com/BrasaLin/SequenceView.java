/*
 * Lists the titles of a worker sequence's workers and passes the list's selection to the sequence.
 * The view registers as a listener of the sequence, and every notification rebuilds the list from
 * the sequence.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

// Lists the workers of a sequence and selects in the sequence the one chosen in the list.
public class SequenceView extends JPanel implements GenericObjectListener.Listener
{
	protected final EnsembleWorker_Sequence sequence;
	protected final DefaultListModel<String> names = new DefaultListModel<String>();
	protected final JList<String> list = new JList<String>(names);

	public SequenceView(EnsembleWorker_Sequence sequence)
	{
		super(new BorderLayout());
		this.sequence = sequence;
		add(new JScrollPane(list), BorderLayout.CENTER);
		// Only a non-negative index is passed on, because clearing the list during reload() leaves
		// the selection at -1.
		list.addListSelectionListener(e -> { if (list.getSelectedIndex() >= 0) sequence.setSelectedIndex(list.getSelectedIndex()); });
		// Registers this view, so each broadcast by the sequence reaches
		// handleGenericObjectListener and rebuilds the list.
		sequence.addListener(this);
		reload();
	}

	public void reload()
	{
		// Rebuilt from scratch, so the list stays in the sequence's order with one title per
		// worker.
		names.clear();
		for (int i = 0; i < sequence.size(); i++)
			names.addElement(sequence.worker(i).title);
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object argument)
	{
		// Ignores the sender and argument: any change refreshes the whole list.
		reload();
	}
}
