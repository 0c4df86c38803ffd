package com.BrasaLin.Job;

import java.util.ArrayList;

// keeps the job threads that still run
public class JobRegistryImpl implements JobRegistry
{
	protected final ArrayList<JobThread> jobs = new ArrayList<JobThread>();

	public synchronized void add(JobThread job)
	{
		jobs.removeIf(running -> !running.isAlive() && running.getState() != Thread.State.NEW);
		jobs.add(job);
	}
}
