package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

// Runs a job's plugin from the job monitor; completed once the plugin thread has started.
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
			RunFileManager.getInstance().runPlugin(runFile, pluginName);
			completed = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public boolean isCompleted() { return completed; }
}
