package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.Date;

// runs a task with the parameters of its job and keeps the job's record up to date
public class JobThread extends Thread
{
	protected final Task task;
	protected final ParameterTree work;
	protected final JobRecord record;
	protected final String configPath;

	public JobThread(Task task, ParameterTree work, JobRecord record, String configPath)
	{
		this.task = task;
		this.work = work;
		this.record = record;
		this.configPath = configPath;
	}

	public Task getTask()
	{
		return task;
	}

	public void run()
	{
		update(JobQuery.Working, null);
		try
		{
			task.setParameters(work);
			task.resetTimer();
			task.run();
			update(task.isStopRequested() ? JobQuery.FinishedHalted : JobQuery.FinishedSuccess, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			update(JobQuery.FinishedFailure, e);
		}
		finally
		{
			task.cleanup();
		}
	}

	// saves the record in its new state and tells the job service
	protected void update(JobQuery state, Exception error)
	{
		try
		{
			JobRecord before = JobRecord.load(configPath);
			Date now = new Date();
			if (state == JobQuery.Working)
				record.setStartTime(now);
			else
				record.setEndTime(now);
			record.setState(state);
			record.setError(error);
			record.setProgress(state == JobQuery.Working ? 0 : 100, now);
			JobRecord.save(configPath, record);
			JobManager.getInstance().getService().jobChanged(before, record);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
