package com.SoldeBex.Ensemble.Worker;

// data handed to every worker of a sequence while it runs
public class EnsembleWorker_SharedData
{
	public boolean active = false;

	// names the steps of a run publish for the steps after them (e.g. the file being read), the same for every worker
	public static final EnsembleWorker_SharedData published = new EnsembleWorker_SharedData();
	public final java.util.HashMap<String, String> values = new java.util.HashMap<String, String>(), variables = values, messages = values;
}
