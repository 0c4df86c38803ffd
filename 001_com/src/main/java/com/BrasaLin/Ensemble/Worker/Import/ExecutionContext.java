package com.BrasaLin.Ensemble.Worker.Import;

import java.util.HashMap;

// names the import steps publish for the steps after them (e.g. the file being read)
public class ExecutionContext
{
	public static final HashMap<String, String> values = com.SoldeBex.Ensemble.Worker.EnsembleWorker_SharedData.published.values;
	public static final HashMap<String, String> variables = values;
}
