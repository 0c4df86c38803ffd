package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

// a step that changes the ensemble in place and hands it on as its one output; settings are read from its parameters
public abstract class TraceStage extends EnsembleWorker_Base
{
	protected Ensemble ensemble = null;

	public String uniqueID()
	{
		return getClass().getName();
	}

	public int outputCount()
	{
		return 1;
	}

	public boolean outputValid(int index)
	{
		return index == 0 && ensemble != null;
	}

	public Ensemble output(int index)
	{
		return index == 0 ? ensemble : null;
	}

	protected void work(Ensemble input) throws Exception
	{
		ensemble = input;
		process(input);
	}

	protected abstract void process(Ensemble input) throws Exception;

	// applies a change to the samples of every trace that has data
	protected void eachTrace(Ensemble input, java.util.function.BiConsumer<EnsembleTrace, float[]> change)
	{
		for (int t = 0; t < input.traceCount(); t++)
		{
			EnsembleTrace trace = input.trace(t);
			if (!trace.hasData())
				continue;
			FloatArrayWrapper data = trace.data();
			float[] values = data.cloneData();
			change.accept(trace, values);
			data.insertArray(values, values.length);
		}
	}

	protected double value(String key, double defaultValue)
	{
		return parameters.double_get(key, defaultValue);
	}
}
