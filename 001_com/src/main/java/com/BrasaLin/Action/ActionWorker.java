/*
 * Runs the actions of an ActionQueue in order, either on its own daemon thread or on the caller's,
 * and exposes an ActionStatus and a table model for views. run walks the queue, waiting while
 * paused, and stops on request or at the first failed action that is not optional. runAction feeds
 * the status, records an outcome string per action and marks the project modified or refreshes it.
 * togglePause and requestStop synchronize with run's wait loop and wake it; setQueue must be
 * called before startActions.
 */
package com.BrasaLin.Action;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

// the thread that runs the actions of a queue one after the other
public class ActionWorker extends Thread
{
	/**
	 * Column indexes used by tableModel; any other index falls through to the status column.
	 */
	public final int typeColumn = 0, descriptionColumn = 1, pathColumn = 2, statusColumn = 3;

	protected ActionQueue queue = new ActionQueue();
	protected final ActionStatus status = new ActionStatus();
	protected volatile boolean paused = false, stopRequested = false, finished = false;
	protected volatile BaseAction current = null;
	protected String path = "";
	/**
	 * Outcome text per finished action, written by the worker thread and read by the table model
	 * on the view's thread, hence the synchronized map.
	 */
	protected final java.util.Map<BaseAction, String> outcome = java.util.Collections.synchronizedMap(new java.util.HashMap<BaseAction, String>());

	protected final AbstractTableModel tableModel = new AbstractTableModel()
	{
		public int getRowCount()
		{
			return visibleActions().size();
		}

		public int getColumnCount()
		{
			return 4;
		}

		public String getColumnName(int column)
		{
			return "";
		}

		public Object getValueAt(int row, int column)
		{
			BaseAction action = visibleActions().get(row);
			if (column == typeColumn)
				return action.getClass().getSimpleName() + (action.typeCode() != 0 ? " " + action.typeCode() : "");
			if (column == descriptionColumn)
				return action.actionName;
			if (column == pathColumn)
				return path;
			String text = outcome.get(action);
			// Status column: the recorded outcome once finished, the live percent while running,
			// otherwise empty.
			return text != null ? text : action.running ? String.format("%.0f %%", status.getProgress()) : "";
		}
	};

	public ActionWorker()
	{
		// As a daemon, a worker that is still running does not keep the JVM alive.
		setDaemon(true);
	}

	public void setQueue(ActionQueue queue)
	{
		this.queue = queue;
		try
		{
			// Project path shown in the path column of every row; if the lookup throws it keeps
			// its previous value, and null becomes empty.
			path = com.BrasaLin.Refraction.RefractionModel.getInstance().projectPath();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		if (path == null)
			path = "";
	}

	public ActionStatus getStatus()
	{
		return status;
	}

	public AbstractTableModel getTableModel()
	{
		return tableModel;
	}

	// the queue's actions in the order they run, without those that keep out of its view
	protected java.util.ArrayList<BaseAction> visibleActions()
	{
		java.util.ArrayList<BaseAction> list = new java.util.ArrayList<BaseAction>();
		for (int i = 0; i < queue.getActionCount(); i++)
			if (queue.getAction(i).visible)
				list.add(queue.getAction(i));
		return list;
	}

	// on this worker's thread, or on the caller's when one of the actions may not run in the background
	public void startActions()
	{
		for (int i = 0; i < queue.getActionCount(); i++)
			if (!queue.getAction(i).inBackground())
			{
				// run is called directly here, so the caller blocks until every action is done.
				run();
				return;
			}
		start();
	}

	public boolean isFinished()
	{
		return finished;
	}

	public synchronized void togglePause()
	{
		paused = !paused;
		if (current != null)
			current.paused = paused;
		// Wakes run's wait loop; wait(500) also rechecks on its own every half second.
		notifyAll();
	}

	public synchronized void requestStop()
	{
		stopRequested = true;
		// Clearing paused lets a paused run leave its wait loop and see the stop.
		paused = false;
		// The current action is flagged as cancelled only if cancelProgress accepts the cancel.
		if (current != null && current.cancelProgress(status))
			current.aborted = current.cancelled = current.stopRequested = true;
		notifyAll();
	}

	public void run()
	{
		try
		{
			for (int i = 0; i < queue.getActionCount() && !stopRequested; i++)
			{
				synchronized (this)
				{
					while (paused && !stopRequested)
						wait(500);
				}
				if (stopRequested)
					break;
				if (queue.getAction(i).enabled)
					runAction(queue.getAction(i), i);
				// A failed required action ends the run, while an optional one lets the queue go
				// on.
				if (queue.getAction(i).failed && !queue.getAction(i).optional)
					break;
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		// Set even after an exception, so isFinished turns true whenever run returns.
		finished = true;
		status.setTableChanged(true);
	}

	// runs one action with the status as its progress monitor and records how it went
	protected void runAction(BaseAction action, int index)
	{
		long start = System.currentTimeMillis();
		current = action;
		action.running = true;
		status.start((index + 1) + " / " + queue.getActionCount() + "  " + action.actionName);
		status.setTableChanged(true);
		boolean ok = false;
		com.BrasaLin.Refraction.RefractionModel project = com.BrasaLin.Refraction.RefractionModel.getInstance();
		try
		{
			String missing = action.missingInput(project);
			if (missing != null)
				action.errorMessage = missing;
			else
				ok = action.execute(status);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			action.failureReason = e.getMessage() == null ? e.toString() : e.getMessage();
		}
		// The action's own failed or hasError flags override a true result from execute.
		ok = ok && !action.failed && !action.hasError;
		action.running = false;
		action.finished = true;
		action.percentDone = 100;
		action.failed = !ok;
		if (ok && action.changesProject())
			project.setModified(true);
		else if (!ok && action.canUndo())
			project.refresh();
		// On failure a non-empty errorMessage wins; otherwise the exception text kept in
		// failureReason is used.
		String message = ok ? action.finishMessage : action.errorMessage != null && action.errorMessage.length() > 0 ? action.errorMessage : action.failureReason;
		// Example: an action that fails after 3.7 s with no message yields "FAILED 3 s ".
		outcome.put(action, (ok ? "OK " : "FAILED ") + (System.currentTimeMillis() - start) / 1000 + " s " + (message == null ? "" : message));
		current = null;
		status.setTableChanged(true);
	}
}
