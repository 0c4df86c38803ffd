package com.BrasaLin.Action;

import java.util.ArrayList;

// the workers running a project's actions, one per run of its queue
public class ThreadPool
{
	protected final ArrayList<ActionWorker> workers = new ArrayList<ActionWorker>();

	public synchronized void add(ActionWorker worker)
	{
		workers.removeIf(ActionWorker::isFinished);
		workers.add(worker);
	}

	// the running actions are asked to stop and their queues end after them
	public synchronized void stop()
	{
		for (ActionWorker worker : workers)
			worker.requestStop();
		workers.clear();
	}
}
