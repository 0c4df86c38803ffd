/*
 * Runs a job named by its class on the command line through the singleton JobManager and polls its
 * record until it finishes. The home directory and the job's config file, holding an empty
 * JobRecord, are set up before runFromArguments.
 */
package com.BrasaLin.Job;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JobManagerTest
{
	public static class CountJob extends Task
	{
		/**
		 * Static, so it counts runs across every instance; the test expects exactly one.
		 */
		static volatile int runs = 0;

		public String getKind()
		{
			return getClass().getSimpleName();
		}

		public void run()
		{
			runs++;
		}

		public void cleanup()
		{
		}
	}

	@TempDir
	Path folder;

	@Test
	void jobNamedOnTheCommandLineRunsAndItsRecordEnds() throws Exception
	{
		JobManager manager = JobManager.getInstance();
		manager.setCustomHomeDirectory(folder.toString());
		String name = CountJob.class.getName();
		String config = manager.getConfigPath(name);
		new File(config).createNewFile();
		JobRecord.save(config, new JobRecord());
		String[] arguments = { "", name };
		assertTrue(manager.hasRequiredOptions(arguments));

		manager.runFromArguments(arguments);
		ExceptionMonitor.instance().setPath(folder.toString());

		JobRecord record = null;
		// Polls up to 200 times at 50 ms, about ten seconds in all, waiting for the record to
		// reach FinishedSuccess.
		for (int i = 0; i < 200 && (record == null || record.getState() != JobQuery.FinishedSuccess); i++)
		{
			Thread.sleep(50);
			record = manager.getJob(name);
		}
		assertEquals(JobQuery.FinishedSuccess, record.getState());
		assertEquals(1, CountJob.runs);
		assertTrue(manager.listJobs(JobQuery.FinishedSuccess).contains(name));
		assertTrue(Files.exists(Path.of(config)));
	}
}
