/*
 * Moves each trace's time axis by the sum of its shot and receiver delay header values, in the
 * direction given by sign(). A subclass overrides sign() to shift the other way.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Ensemble.Worker.TraceStage;

// applies the model's shot and receiver delay times (ms) held in the trace headers
public class ModelTimeShiftsStageB extends TraceStage
{
	public ModelTimeShiftsStageB()
	{
		requiresRefraction = true;
	}

	protected int sign()
	{
		return -1;
	}

	protected void process(Ensemble input)
	{
		int shot = input.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.DelayColumn);
		int receiver = input.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.DelayColumn);
		// If either delay column is missing, the stage fails before any trace is touched.
		if (shot < 0 || receiver < 0)
		{
			success = false;
			errorMessage = "no shot and receiver delay columns";
			return;
		}
		for (int t = 0; t < input.traceCount(); t++)
		{
			double delay = input.trace(t).header().getDouble(shot) + input.trace(t).header().getDouble(receiver);
			// For example, a shot delay of 12 and a receiver delay of 8 move the first-sample
			// coordinate by -20 here, and by +20 with sign() returning 1.
			input.trace(t).data().addShiftToFirstSampleCoord((float) (sign() * delay));
		}
	}
}
