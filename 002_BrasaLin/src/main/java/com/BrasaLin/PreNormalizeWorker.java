/*
 * Removes each trace's mean from its samples, for every trace that has data, so each trace then
 * sums to about zero.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

// Before the RMS normalisation: takes each trace's mean (its DC part) out of its samples.
public class PreNormalizeWorker extends EnsembleWorker_Base
{
	@Override
	public String uniqueID() { return getClass().getName(); }

	@Override
	protected void work(Ensemble ensemble) throws Exception
	{
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			if (!trace.hasData())
				continue;
			float[] samples = trace.data().cloneData();
			double mean = 0;
			for (float s : samples)
				mean += s;
			// For example, samples 1, 2 and 6 have mean 3 and become -2, -1 and 3. The sum is kept
			// in double and cast to float only for the subtraction.
			mean /= samples.length;
			for (int s = 0; s < samples.length; s++)
				samples[s] -= (float)mean;
			trace.data().insertArray(samples, samples.length);
		}
	}
}
