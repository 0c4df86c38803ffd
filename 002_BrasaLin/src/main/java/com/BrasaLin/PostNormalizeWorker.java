/*
 * Clips every trace that has data to Clip times its own RMS, working on a copy of the samples and
 * writing the clipped copy back.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;

// After the RMS normalisation: clips each trace's samples to Clip times its RMS.
public class PostNormalizeWorker extends EnsembleWorker_Base
{
	public static final float Clip = 3f;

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
			double squares = 0;
			for (float s : samples)
				squares += s * s;
			// RMS over all samples; the max(…,1) avoids a zero divisor on an empty trace. For
			// example, nine zeros and one 10 give RMS 3.16 and a limit of 9.49.
			float limit = Clip * (float)Math.sqrt(squares / Math.max(samples.length, 1));
			for (int s = 0; s < samples.length; s++)
				samples[s] = Math.max(-limit, Math.min(limit, samples[s]));
			trace.data().insertArray(samples, samples.length);
		}
	}
}
