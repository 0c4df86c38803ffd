package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

// Runs a batch job's plugin with the job's parameters and keeps the job's file up to date with its state.
public class PluginThread extends Thread
{
	protected final PluginTask plugin;
	protected final ParameterTree parameters;
	protected final Task task;
	protected final String taskPath;

	public PluginThread(PluginTask plugin, ParameterTree parameters, Task task, String taskPath)
	{
		this.plugin = plugin;
		this.parameters = parameters;
		this.task = task;
		this.taskPath = taskPath;
	}

	// the thread of the plugin class of that name (NameResolver); null for a class that is no plugin
	public static PluginThread create(String pluginName, ParameterTree parameters, Task task, String taskPath) throws Exception
	{
		Object plugin = Class.forName(NameResolver.resolveName(pluginName)).getDeclaredConstructor().newInstance();
		return plugin instanceof PluginTask ? new PluginThread((PluginTask)plugin, parameters, task, taskPath) : null;
	}

	@Override
	public void run()
	{
		plugin.defaults();
		for (String key : parameters.string_keyList())
			plugin.settings().string_put(key, parameters.string_get(key));
		task.setState(TaskState.Working);
		Task.save(taskPath, task);
		try
		{
			plugin.run();
			task.setProgress(100.0, "");
			task.setState(plugin.stopRequested ? TaskState.FinishedHalted : TaskState.FinishedSuccess);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			task.setException(e);
			task.setState(TaskState.FinishedFailure);
		}
		finally
		{
			plugin.cleanup();
			Task.save(taskPath, task);
		}
	}
}
