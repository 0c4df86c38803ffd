package com.BrasaLin.Ensemble.Worker.TimeShift;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.TraceStage;

// shifts every trace by the same time (ms); positive delays the traces
public class TimeShiftStageA extends TraceStage
{
	public static final String ShiftKey = "BulkShift";

	protected void process(Ensemble input)
	{
		float shift = (float) value(ShiftKey, 0.0);
		for (int t = 0; t < input.traceCount(); t++)
			input.trace(t).data().addShiftToFirstSampleCoord(shift);
	}
}
