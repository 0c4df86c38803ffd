/*
 * Holds one batch job's name, run file, parameters, state, progress and timestamps, and writes
 * them to or reads them from a ParameterTree file. setState and setProgress refresh
 * lastUpdateDate, and the start and end dates stay at the epoch until setState sets them. save
 * writes the job at path and its parameters at path plus ".parameters", and loadTask reads them
 * back from the same pair.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;

import java.util.Date;

// A batch job: its plugin and parameters, its run file, its state and progress, kept as parameter files
// (the job at its path, its parameters beside it).
public class Task extends DataRecord
{
	public static boolean stopped = false;

	protected String taskName = "", runFile = "", statusText = "";
	protected ParameterTree taskParameters = new ParameterTree();
	protected TaskState state = TaskState.Pending;
	protected double percentComplete = 0.0;
	protected Exception exception;
	/**
	 * A time of 0 (the epoch) marks a date not yet reached.
	 */
	protected Date createdDate = new Date(), startDate = new Date(0), endDate = new Date(0), lastUpdateDate = new Date(0);

	public String getTaskName() { return taskName; }
	public void setTaskName(String taskName) { this.taskName = taskName; }
	public ParameterTree getTaskParameters() { return taskParameters; }
	public String getRunFile() { return runFile; }
	public void setRunFile(String runFile) { this.runFile = runFile; }
	public TaskState getState() { return state; }
	public String getStatusText() { return statusText; }
	public Exception getException() { return exception; }
	public double getPercentComplete() { return percentComplete; }
	public Date getCreatedDate() { return createdDate; }
	public Date getStartDate() { return startDate; }
	public Date getEndDate() { return endDate; }
	public Date getLastUpdateDate() { return lastUpdateDate; }

	public void setState(TaskState state)
	{
		this.state = state;
		lastUpdateDate = new Date();
		// Working stamps the start and every finished state stamps the end; Pending only moves the
		// update time.
		if (state == TaskState.Working)
			startDate = lastUpdateDate;
		else if (state != TaskState.Pending)
			endDate = lastUpdateDate;
	}

	public void setProgress(double percent, String text)
	{
		percentComplete = percent;
		statusText = text;
		lastUpdateDate = new Date();
	}

	public void setException(Exception exception)
	{
		this.exception = exception;
		// The message can be null; save writes it as an empty string.
		statusText = exception.getMessage();
	}

	public static void save(String path, Task task)
	{
		ParameterTree tree = new ParameterTree();
		tree.string_put("Name", task.name);
		tree.string_put("TaskName", task.taskName);
		tree.string_put("RunFile", task.runFile);
		tree.string_put("State", task.state.name());
		tree.string_put("StatusText", task.statusText == null ? "" : task.statusText);
		tree.double_put("PercentComplete", task.percentComplete);
		tree.long_put("Created", task.createdDate.getTime());
		tree.long_put("Started", task.startDate.getTime());
		tree.long_put("Ended", task.endDate.getTime());
		tree.long_put("Updated", task.lastUpdateDate.getTime());
		tree.save(path);
		// For path "job.task" the parameters go to "job.task.parameters".
		task.taskParameters.save(path + ".parameters");
	}

	public static Task loadTask(String path)
	{
		ParameterTree tree = new ParameterTree();
		tree.read(path);
		Task task = new Task();
		task.name = tree.string_get("Name", "");
		task.taskName = tree.string_get("TaskName", "");
		task.runFile = tree.string_get("RunFile", "");
		// A stored state name that is not a TaskState constant makes valueOf throw, and this
		// method does not catch it.
		task.state = TaskState.valueOf(tree.string_get("State", TaskState.Pending.name()));
		task.statusText = tree.string_get("StatusText", "");
		task.percentComplete = tree.double_get("PercentComplete", 0.0);
		// Missing keys fall back to 0, so an incomplete file gives epoch dates, even for the
		// creation date.
		task.createdDate = new Date(tree.long_get("Created", 0L));
		task.startDate = new Date(tree.long_get("Started", 0L));
		task.endDate = new Date(tree.long_get("Ended", 0L));
		task.lastUpdateDate = new Date(tree.long_get("Updated", 0L));
		task.taskParameters.read(path + ".parameters");
		return task;
	}
}
