/*
 * Clips each trace in place to a symmetric band given as a percentage (ClipPercent) of that
 * trace's own largest magnitude.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.TraceStage;

// clips each sample to a percentage of its trace's largest magnitude
public class AmplitudeStageC extends TraceStage
{
	public static final String ClipKey = "ClipPercent";

	protected void process(Ensemble input)
	{
		// The percentage defaults to 50, so a trace peaking at 8.0 is clipped to [-4.0, 4.0].
		double fraction = value(ClipKey, 50.0) / 100.0;
		eachTrace(input, (trace, values) -> {
			float limit = (float) (fraction * trace.data().absoluteMax());
			for (int n = 0; n < values.length; n++)
				values[n] = Math.max(-limit, Math.min(limit, values[n]));
		});
	}
}
