package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;

// Tasks that run one after the other, and the plugin threads started for them.
public class TaskQueue implements TaskRegistry
{
	protected final ArrayList<AbstractWorkerTask> tasks = new ArrayList<AbstractWorkerTask>();
	protected final ArrayList<Thread> threads = new ArrayList<Thread>();

	public void add(AbstractWorkerTask task) { tasks.add(task); }
	public void addThread(Thread thread) { threads.add(thread); }
	public void clear() { tasks.clear(); }
	@Override public int size() { return tasks.size(); }
	public AbstractWorkerTask get(int index) { return tasks.get(index); }

	// runs the tasks in order with the configuration; stops at the first that fails unless it ignores errors
	public boolean runAll(RayTraceBuilder configuration, IProgressMonitor monitor)
	{
		for (AbstractWorkerTask task : new ArrayList<AbstractWorkerTask>(tasks))
		{
			boolean done;
			try
			{
				task.configuration = configuration;
				task.state = TaskState.Working;
				done = task.execute(monitor) && !task.failed;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				done = false;
			}
			task.state = done ? TaskState.FinishedSuccess : TaskState.FinishedFailure;
			task.finished = true;
			if (!done && !task.ignoreErrors)
				return false;
		}
		return true;
	}
}
