package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

// Runs a job's plugin from the job monitor with the job's parameters on the job's file in the job store (its run
// file), and waits for it; completed once the plugin has finished with success.
public class TaskRunner
{
	protected final String pluginName, runFile;
	protected final ParameterTree parameters;
	protected boolean completed = false;

	public TaskRunner(String pluginName, ParameterTree parameters, String runFile)
	{
		this.pluginName = pluginName;
		this.parameters = parameters;
		this.runFile = runFile;
	}

	public void execute()
	{
		try
		{
			RunFileManager manager = RunFileManager.getInstance();
			Task task = manager.findEntry(runFile);
			PluginThread thread = PluginThread.create(pluginName, parameters, task, manager.getDatabase().file(runFile).getPath());
			manager.taskQueue.addThread(thread);
			thread.start();
			thread.join();
			completed = task.getState() == TaskState.FinishedSuccess;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public boolean isCompleted() { return completed; }
}
