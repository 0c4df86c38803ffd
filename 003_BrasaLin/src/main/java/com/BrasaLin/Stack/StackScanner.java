/*
 * For each trace with data, takes the velocity at the shot–receiver midpoint for every output
 * time, finds that time's hyperbolic input time, and interpolates the cloned input samples there;
 * output samples that get no value stay zero.
 */
package com.BrasaLin.Stack;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;

// normal moveout of an ensemble with the velocity (distance per second) that a stack gives at each trace midpoint;
// samples before startTime (ms) or stretched by more than maxStretch percent are muted
public class StackScanner
{
	public void scan(Ensemble ensemble, ExecutionGuard spec, float startTime, double maxStretch)
	{
		// Nothing is done without a velocity source holding at least one entry, or when offsets
		// cannot be computed.
		if (spec == null || spec.count() < 1 || !Tools_Ensemble.computeAzimuthAndOffset(ensemble))
			return;
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int offsetIndex = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, Tools_Ensemble.OffsetColumn);
		int sx = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.XColumn);
		int sy = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.YColumn);
		int rx = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.XColumn);
		int ry = dictionary.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.YColumn);
		for (int t = 0; t < ensemble.traceCount() && ExecutionGuard.proceed(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if (!trace.hasData())
				continue;
			double x = 0.5 * (trace.header().getDouble(sx) + trace.header().getDouble(rx));
			double y = 0.5 * (trace.header().getDouble(sy) + trace.header().getDouble(ry));
			double offset = Math.abs(trace.header().getDouble(offsetIndex));
			FloatArrayWrapper data = trace.data();
			// Reads from a copy, so writing output never alters samples still to be read.
			float[] input = data.cloneData(), output = new float[input.length];
			double interval = data.getSampleInterval(), start = data.getFirstSampleCoord_WithShifts();
			for (int n = 0; n < output.length; n++)
			{
				double t0 = start + n * interval;
				double velocity = spec.valueAt(x, y, t0);
				if (t0 < startTime || t0 <= 0 || velocity <= 0)
					continue;
				// Offset over velocity gives seconds, times 1000 gives ms; e.g. offset 1000 and
				// velocity 2000 give 500 ms, so t0 1000 maps to sqrt(1000² + 500²) ≈ 1118 ms, an
				// 11.8 percent stretch.
				double delay = 1000.0 * offset / velocity;
				double time = Math.sqrt(t0 * t0 + delay * delay);
				if (100.0 * (time - t0) / t0 > maxStretch)
					continue;
				double position = (time - start) / interval;
				int below = (int) Math.floor(position);
				// Times whose two neighbouring input samples are not both inside the trace stay
				// zero.
				if (below < 0 || below + 1 >= input.length)
					continue;
				double fraction = position - below;
				output[n] = (float) ((1 - fraction) * input[below] + fraction * input[below + 1]);
			}
			// Replaces the trace's samples with the moved-out ones.
			data.insertArray(output, output.length);
		}
	}
}
