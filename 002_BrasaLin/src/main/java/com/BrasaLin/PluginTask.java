package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;

// A batch job's plugin: its settings (defaults first), its work (run) and what it frees afterwards (cleanup).
public abstract class PluginTask
{
	protected ParameterTree settings = new ParameterTree();
	public volatile boolean stopRequested = false;

	public ParameterTree defaults() { return settings; }
	public ParameterTree settings() { return settings; }
	public abstract String getTaskName();
	public abstract void run() throws Exception;
	public abstract void cleanup();
}
