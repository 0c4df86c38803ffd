package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

// Starts every pending batch job of the job store, each in a thread of its own.
public class StartTask
{
	public int run()
	{
		int started = 0;
		try
		{
			RunFileManager manager = RunFileManager.getInstance();
			for (String name : manager.queryEntries(TaskState.Pending))
			{
				Task task = manager.findEntry(name);
				Object plugin = Class.forName(NameResolver.resolveName(task.getTaskName())).getDeclaredConstructor().newInstance();
				if (!(plugin instanceof PluginTask))
					continue;
				PluginThread thread = new PluginThread((PluginTask)plugin, task.getTaskParameters(), task,
						manager.getDatabase().file(name).getPath());
				thread.start();
				started++;
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return started;
	}
}
