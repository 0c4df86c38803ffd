package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

// The list of the workers in a sequence, the popup that adds workers, the editor of the selected worker and the
// run and stop controls; a run goes through a SequenceAction on the project's action queue.
public class SequenceView extends JPanel implements WorkerMenuButton.WorkerSelectionListener, GenericObjectListener.Listener, ActionListener {
	protected final EnsembleWorker_Sequence sequence;
	protected final WorkerMenuButton addButton;
	protected final JButton runButton, stopButton;
	protected final JPanel editorPanel = new JPanel(new BorderLayout());
	protected EnsembleWorker_Base editedWorker;
	protected SequenceAction action;

	public SequenceView(EnsembleWorker_Sequence sequence) {
		super(new BorderLayout());
		this.sequence = sequence;
		JPanel controls = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		addButton = new WorkerMenuButton(sequence, true, this);
		runButton = ToolIcons.createButton(ButtonIcon.Run, this);
		stopButton = ToolIcons.createButton(ButtonIcon.Stop, this);
		controls.add(addButton);
		controls.add(runButton);
		controls.add(stopButton);
		add(controls, BorderLayout.NORTH);
		add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(new SequencePanel(sequence)), editorPanel), BorderLayout.CENTER);
		sequence.addListener(this);
	}

	// the worker chosen in the popup goes to the end of the sequence, unless it may not stand there
	public void onWorkerSelected(EnsembleWorker_Base worker) {
		if (sequence.size() == 0 ? !worker.allowAddingToRoot : !worker.allowAddingToSequence)
			return;
		sequence.add(worker);
		sequence.setSelectedIndex(sequence.size() - 1);
	}

	// shows the editor of the selected worker
	public void handleGenericObjectListener(Object sender, Object description) {
		if (description != EnsembleWorker_Sequence.MessageType.SelectionChanged)
			return;
		try {
			int index = sequence.getSelectedIndex();
			EnsembleWorker_Base worker = index >= 0 ? sequence.worker(index) : null;
			if (worker == editedWorker)
				return;
			if (editedWorker != null)
				editedWorker.getParametersFromWidget();
			editedWorker = worker;
			editorPanel.removeAll();
			JComponent editor = worker != null ? worker.editorWidget() : null;
			if (editor != null)
				editorPanel.add(new JScrollPane(editor), BorderLayout.CENTER);
			editorPanel.revalidate();
			editorPanel.repaint();
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void actionPerformed(ActionEvent e) {
		SequenceWidget widget = (SequenceWidget) SwingUtilities.getAncestorOfClass(SequenceWidget.class, this);
		if (e.getSource() == runButton)
			widget.startSequence();
		if (e.getSource() == stopButton)
			widget.stopSequence();
	}

	// takes the fields of the worker still selected, queues a run of the sequence over its source's ensembles and starts the project's actions
	public void run() {
		if (editedWorker != null)
			editedWorker.getParametersFromWidget();
		halt();
		action = new SequenceAction();
		action.workerSequence = sequence;
		RefractionModel model = RefractionModel.getInstance();
		model.getActionQueue().add(action);
		model.runActions();
	}

	public void halt() {
		if (action != null) {
			action.stopRequested = true;
			action.sharedData.active = false;
		}
	}
}
