package com.BrasaLin.Ensemble.Worker.Synthetic;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.TraceStage;

import java.util.Random;

// adds random noise to the traces, its level a percentage of each trace's largest magnitude
public class RuntimeGuard extends TraceStage
{
	public static final String LevelKey = "NoisePercent", SeedKey = "Seed";

	protected void process(Ensemble input)
	{
		double level = value(LevelKey, 10.0) / 100.0;
		Random random = new Random(parameters.int_get(SeedKey, 1));
		eachTrace(input, (trace, values) -> {
			double scale = level * trace.data().absoluteMax();
			for (int n = 0; n < values.length; n++)
				values[n] += (float) (scale * random.nextGaussian());
		});
	}
}
