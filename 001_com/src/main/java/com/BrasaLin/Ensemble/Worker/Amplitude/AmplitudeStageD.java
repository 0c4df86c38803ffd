package com.BrasaLin.Ensemble.Worker.Amplitude;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.TraceStage;

// replaces each sample by the square root of its magnitude, keeping its sign
public class AmplitudeStageD extends TraceStage
{
	protected void process(Ensemble input)
	{
		eachTrace(input, (trace, values) -> {
			for (int n = 0; n < values.length; n++)
				values[n] = (float) (Math.signum(values[n]) * Math.sqrt(Math.abs(values[n])));
		});
	}
}
