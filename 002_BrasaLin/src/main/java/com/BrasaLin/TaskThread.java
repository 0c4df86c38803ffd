/*
 * Runs one ProcessTask's runTask on a separate thread, logging any exception instead of letting it
 * end the thread uncaught. It keeps a reference to its runner.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 *  Thread that runs a single task.
 */
public class TaskThread extends Thread
{
    protected   ProcessTask     task;
    final   ProcessRunner       runner;

    public TaskThread(ProcessRunner runner, ProcessTask task)
    {
        this.runner=runner;
        this.task=task;
    }

    @Override
    public void run()
    {
        try {
            task.runTask();
        } catch (Exception e) { ExceptionMonitor.add(e); }
    }
}
