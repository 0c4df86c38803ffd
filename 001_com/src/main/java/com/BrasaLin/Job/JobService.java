/*
 * Lists job keys from the record files in a directory, loads a job's record and deletes its files
 * through JobManager's paths, and passes changes on. Callbacks are keyed by object and each
 * carries a source filter. jobChanged tells those whose source is empty or equals the new record's
 * tag, then listChanged tells every listener. Both methods copy their targets under the service's
 * lock and call them after releasing it, so a slow or re-entrant callback does not hold the lock.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

// the jobs kept in a directory: lists, loads and deletes their records and tells the registered callbacks and listeners of changes
public class JobService
{
	protected final String directory;
	protected final ArrayList<JobListener> listeners = new ArrayList<JobListener>();
	protected final HashMap<JobCallback, String> callbacks = new HashMap<JobCallback, String>();

	public JobService(String directory)
	{
		this.directory = directory;
	}

	public synchronized void addListener(JobListener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public synchronized void removeListener(JobListener listener)
	{
		listeners.remove(listener);
	}

	public synchronized boolean containsListener(JobListener listener)
	{
		return listeners.contains(listener);
	}

	// callbacks registered with an empty source hear about every job
	public synchronized void register(String source, JobCallback callback)
	{
		// Registering a callback again replaces its source.
		callbacks.put(callback, source == null ? "" : source);
	}

	public synchronized boolean tryRegister(String source, JobCallback callback)
	{
		// An existing callback keeps its source; the result is false when it is already
		// registered.
		if (callbacks.containsKey(callback))
			return false;
		register(source, callback);
		return true;
	}

	public synchronized void cancel(JobCallback callback)
	{
		callbacks.remove(callback);
	}

	// the job keys: names of the record files in the directory
	public ArrayList<String> listAllJobs() throws Exception
	{
		// The suffix is the file name of the config path for key "k" without its first character;
		// if that path ends in k.job, the suffix is .job.
		String suffix = new File(JobManager.getInstance().getConfigPath("k")).getName().substring(1);
		ArrayList<String> keys = new ArrayList<String>();
		File[] files = new File(directory).listFiles();
		// listFiles gives null when the directory is missing or unreadable, and then no jobs are
		// listed.
		if (files == null)
			return keys;
		for (File file : files)
		{
			String name = file.getName();
			// A file named only the suffix is skipped, so no key is empty.
			if (file.isFile() && name.endsWith(suffix) && name.length() > suffix.length())
				keys.add(name.substring(0, name.length() - suffix.length()));
		}
		java.util.Collections.sort(keys);
		return keys;
	}

	public ArrayList<String> listJobs(JobQuery query) throws Exception
	{
		ArrayList<String> keys = new ArrayList<String>();
		for (String key : listAllJobs())
		{
			JobRecord record = getJob(key);
			// Keys whose record loads as null are left out.
			if (record != null && record.getState() == query)
				keys.add(key);
		}
		return keys;
	}

	public JobRecord getJob(String key) throws Exception
	{
		return JobRecord.load(JobManager.getInstance().getConfigPath(key));
	}

	public void deleteJob(String key) throws Exception
	{
		JobManager manager = JobManager.getInstance();
		// The result of each delete is ignored, so a missing file does not stop the others, and
		// listeners are told either way.
		for (String path : new String[] { manager.getConfigPath(key), manager.getLogPath(key), manager.getDataPath(key), manager.getOutputPath(key) })
			new File(path).delete();
		listChanged();
	}

	// called by a job thread when it has saved the job's record
	public void jobChanged(JobRecord before, JobRecord after)
	{
		ArrayList<JobCallback> told = new ArrayList<JobCallback>();
		synchronized (this)
		{
			for (java.util.Map.Entry<JobCallback, String> entry : callbacks.entrySet())
				if (entry.getValue().isEmpty() || entry.getValue().equals(after.getTag()))
					told.add(entry.getKey());
		}
		for (JobCallback callback : told)
		{
			try
			{
				// An exception from one callback is recorded and the remaining callbacks still
				// run.
				callback.onJobChanged(after.getTag(), before, after);
			}
			catch (Exception e) { ExceptionMonitor.add(e); }
		}
		listChanged();
	}

	protected void listChanged()
	{
		ArrayList<JobListener> told;
		synchronized (this)
		{
			told = new ArrayList<JobListener>(listeners);
		}
		for (JobListener listener : told)
			listener.onJobListChanged();
	}
}
