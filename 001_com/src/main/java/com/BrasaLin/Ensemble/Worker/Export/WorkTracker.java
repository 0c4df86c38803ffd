/*
 * Keeps a process-wide count of running export steps and the models passed to the latest endWork.
 * Both methods are synchronized on the class.
 */
package com.BrasaLin.Ensemble.Worker.Export;

import com.BrasaLin.Refraction.RefractionModel;

// counts the export steps that are running
public class WorkTracker
{
	protected static int running = 0;
	protected static RefractionModel[] lastModels = null;

	public static synchronized void startWork()
	{
		running++;
	}

	public static synchronized void endWork(RefractionModel[] models)
	{
		// The count is floored at zero, so an unmatched endWork cannot drive it negative.
		running = Math.max(0, running - 1);
		lastModels = models;
	}
}
