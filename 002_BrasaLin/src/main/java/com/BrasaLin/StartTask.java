package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

// Starts every pending batch job of the job store, each in a thread of its own; a job that can't start leaves the
// others to start.
public class StartTask
{
	public int run()
	{
		int started = 0;
		RunFileManager manager = RunFileManager.getInstance();
		for (String name : manager.queryEntries(TaskState.Pending))
		{
			try
			{
				Task task = manager.findEntry(name);
				PluginThread thread = PluginThread.create(task.getTaskName(), task.getTaskParameters(), task, manager.getDatabase().file(name).getPath());
				if (thread == null)
					continue;
				thread.start();
				started++;
			}
			catch (Exception e) { ExceptionMonitor.add(e); }
		}
		return started;
	}
}
