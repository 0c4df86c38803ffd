/*
 * Averages each trace with its neighbours up to the half-width away. All samples are copied first,
 * so every mean uses the unchanged traces. Neighbours without data, or of another length than the
 * centre trace, are skipped.
 */
package com.BrasaLin.Ensemble.Worker.Stacks;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.TraceStage;

// replaces each trace by the mean of the traces within a sliding window of neighbours
public class StacksStageA extends TraceStage
{
	public static final String WidthKey = "HalfWidth";

	public StacksStageA()
	{
		requiresRefraction = true;
	}

	protected void process(Ensemble input)
	{
		int half = Math.max(0, parameters.int_get(WidthKey, 1)), count = input.traceCount();
		float[][] data = new float[count][];
		for (int t = 0; t < count; t++)
			data[t] = input.trace(t).hasData() ? input.trace(t).data().cloneData() : null;
		for (int t = 0; t < count; t++)
		{
			if (data[t] == null)
				continue;
			float[] sum = new float[data[t].length];
			int used = 0;
			for (int k = Math.max(0, t - half); k <= Math.min(count - 1, t + half); k++)
			{
				if (data[k] == null || data[k].length != sum.length)
					continue;
				for (int n = 0; n < sum.length; n++)
					sum[n] += data[k][n];
				used++;
			}
			for (int n = 0; n < sum.length; n++)
				sum[n] /= used;
			input.trace(t).data().insertArray(sum, sum.length);
		}
	}
}
