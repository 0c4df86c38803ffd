package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

// Adds a batch job for a plugin (asked by name) to the job store, where it waits to be started; its run file is its
// name in the store.
public class LaunchTask
{
	public void run()
	{
		String plugin = JOptionPane.showInputDialog(null, "", LogSumJob.class.getSimpleName());
		if (plugin != null && !plugin.trim().isEmpty())
			launch(plugin.trim());
	}

	public Task launch(String plugin)
	{
		try
		{
			Task task = new Task();
			task.setName(plugin + "_" + System.currentTimeMillis());
			task.setTaskName(plugin);
			task.setRunFile(task.getName());
			RunFileManager.getInstance().addRecord(task);
			return task;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return null;
	}
}
