/*
 * Runs one calibration worker on a thread of its own and hands any exception the worker throws to
 * the exception monitor.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

// Runs one worker of the term solve.
public class CalibrationThread extends Thread
{
	protected final Object owner;
	protected final CalibrationWorker worker;

	public CalibrationThread(Object owner, CalibrationWorker worker)
	{
		this.owner = owner;
		this.worker = worker;
	}

	@Override
	public void run()
	{
		try { worker.run(); }
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
