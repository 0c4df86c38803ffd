/*
 * Writes a float header column for each trace with data: the time of the first sample between the
 * start and end times whose magnitude reaches the level, or -1 when no sample does. The column
 * name is then passed to the ensemble's addRequiredPick.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Ensemble.Worker.TraceStage;

// picks the first sample whose magnitude reaches a fixed value, between a start and an end time (ms)
public class PickerStageI extends TraceStage
{
	public static final String PickKey = "PickName", ValueKey = "PickValue", StartKey = "StartTime", EndKey = "EndTime";

	public PickerStageI()
	{
		requiresRefraction = true;
	}

	protected void process(Ensemble input)
	{
		String name = parameters.string_get(PickKey, "ValuePick");
		int index = input.dictionary().addEntry(Tools_Ensemble.TraceTable, name, DataType.Float);
		double level = value(ValueKey, 1.0), start = value(StartKey, 0.0), end = value(EndKey, 1.0e9);
		for (int t = 0; t < input.traceCount(); t++)
		{
			if (!input.trace(t).hasData())
				continue;
			float[] values = input.trace(t).data().array();
			double first = input.trace(t).data().getFirstSampleCoord_WithShifts(), interval = input.trace(t).data().getSampleInterval();
			float pick = -1.0F;
			for (int n = 0; n < values.length && pick < 0; n++)
			{
				// For example, first 100 and interval 4 put sample 3 at 112; it becomes the pick
				// if 112 lies between start and end and its magnitude reaches the level.
				double time = first + n * interval;
				if (time >= start && time <= end && Math.abs(values[n]) >= level)
					pick = (float) time;
			}
			input.trace(t).header().putDouble(index, pick);
		}
		input.pickPlotData().addRequiredPick(name);
	}
}
