/*
 * Keeps an ordered list of workers and listens to each one, so a worker's parameter change marks
 * the sequence dirty and is re-broadcast to the sequence's own listeners. Every message goes out
 * through emit, which sets the shared State only while the broadcast runs and then restores it, so
 * listeners should read the flags only while handling a message. The loading flag stops add and
 * clear from broadcasting SequenceModified, but they still mark the sequence dirty.
 */
package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.util.ArrayList;

// An ordered list of workers; work() passes an ensemble through the enabled ones in turn.
public class EnsembleWorker_Sequence extends GenericObjectListener implements GenericObjectListener.Listener
{
	public enum SequenceType
	{
		Interactive,
		Processing
	}

	public enum MessageType
	{
		SequenceModified,
		WorkerModified,
		SelectionChanged,
		WorkFinished
	}

	// what the last broadcast means to the listeners; the views read it under several names
	public static class State
	{
		/**
		 * set assigns all six of these flags together, so they always hold the same value and a
		 * listener may read any of them.
		 */
		public boolean changed, modified, complete, ready, autoApply, autoUpdate;
		public boolean updated;

		protected void set(boolean resultChanged, boolean viewUpdated)
		{
			changed = modified = complete = ready = autoApply = autoUpdate = resultChanged;
			updated = viewUpdated;
		}
	}

	public final State state = new State();
	/**
	 * These three names refer to the same State object as state, not to copies.
	 */
	public final State status = state, options = state, settings = state;

	public final SequenceType type;
	/**
	 * While this is true, add and clear change the list and set dirty but send no SequenceModified
	 * message.
	 */
	public boolean loading = false;

	protected ArrayList<EnsembleWorker_Base> workers = new ArrayList<EnsembleWorker_Base>();
	/**
	 * -1 means no worker is selected; clear resets it to this value.
	 */
	protected int selectedIndex = -1;
	/**
	 * Set by add, clear and any worker change; only setDirty clears it.
	 */
	protected boolean dirty = false;
	protected IRefractionStaticsProject staticsProject = null;

	public EnsembleWorker_Sequence(SequenceType type)
	{
		this.type = type;
	}

	public SequenceType getType()
	{
		return type;
	}

	public int size()
	{
		return workers.size();
	}

	public EnsembleWorker_Base worker(int index)
	{
		return workers.get(index);
	}

	public void add(EnsembleWorker_Base worker)
	{
		// Names are resolved before the worker joins the list, and the sequence subscribes so the
		// worker's broadcasts reach handleGenericObjectListener.
		worker.resolveNames();
		workers.add(worker);
		worker.addListener(this);
		worker.setParentSequence(this);
		dirty = true;
		if (!loading)
			emit(MessageType.SequenceModified, worker);
	}

	public void clear()
	{
		// Unsubscribing stops removed workers from reaching this sequence;
		// handleGenericObjectListener would also ignore them, because they are no longer in the
		// list.
		for (EnsembleWorker_Base worker : workers)
			worker.removeListener(this);
		workers.clear();
		selectedIndex = -1;
		dirty = true;
		if (!loading)
			emit(MessageType.SequenceModified, null);
	}

	public int getSelectedIndex()
	{
		return selectedIndex;
	}

	public void setSelectedIndex(int index)
	{
		// The index is capped at the last worker: with 3 workers, 7 becomes 2, and an empty list
		// gives -1. Any negative index sends a null argument.
		selectedIndex = Math.min(index, workers.size() - 1);
		emit(MessageType.SelectionChanged, selectedIndex >= 0 ? workers.get(selectedIndex) : null);
	}

	public boolean isDirty()
	{
		return dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public void setRefractionStaticsProject(IRefractionStaticsProject project)
	{
		staticsProject = project;
	}

	public void getParametersFromWidgets()
	{
		for (EnsembleWorker_Base worker : workers)
			worker.getParametersFromWidget();
	}

	// tells the listeners about a change; only sequence and worker changes alter the result
	public void emit(MessageType message, Object argument)
	{
		// The previous flags are restored in the finally block, even if a listener throws. This
		// way nested emits unwind correctly. For example, a WorkFinished broadcast sees changed
		// false and updated true.
		boolean wasChanged = state.changed, wasUpdated = state.updated;
		state.set(message == MessageType.SequenceModified || message == MessageType.WorkerModified, true);
		try
		{
			broadcast(this, message);
		}
		finally
		{
			state.set(wasChanged, wasUpdated);
		}
	}

	// a worker reports that its parameters changed
	public void handleGenericObjectListener(Object sender, Object argument)
	{
		// Senders that are not in the list are ignored, so they never set dirty.
		if (!workers.contains(sender))
			return;
		dirty = true;
		emit(MessageType.WorkerModified, sender);
	}

	// runs the enabled workers in order; each one's first output is the next one's input
	public Ensemble work(Ensemble input)
	{
		Ensemble current = input;
		try
		{
			// The loop runs over a copy, so a listener that adds or clears workers during
			// performWork cannot disturb the iteration.
			for (EnsembleWorker_Base worker : new ArrayList<EnsembleWorker_Base>(workers))
			{
				// Once current is null, every later worker is marked inactive and skipped.
				worker.active = worker.enabled && current != null;
				if (!worker.active)
					continue;
				worker.setParentSequence(this);
				worker.performWork(current);
				// A worker that fails or has no valid first output leaves current unchanged, so
				// the next worker gets the same input.
				if (worker.workSucceeded() && worker.outputCount() > 0 && worker.outputValid(0))
					current = worker.output(0);
			}
		}
		catch (Exception e)
		{
			// An exception ends the loop and skips the remaining workers. WorkFinished is still
			// sent, carrying the last good result.
			ExceptionMonitor.add(e);
		}
		emit(MessageType.WorkFinished, current);
		return current;
	}
}
