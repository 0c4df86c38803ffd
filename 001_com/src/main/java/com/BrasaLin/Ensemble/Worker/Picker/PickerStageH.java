/*
 * Smooths a trace-header pick column with a running median. Picks are copied out first, so each
 * median uses the unsmoothed values. Each non-negative pick is then replaced by the median of the
 * non-negative picks within the window.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Ensemble.Worker.TraceStage;

import java.util.ArrayList;
import java.util.Collections;

// smooths a pick column: each pick becomes the median of the picks of its neighbouring traces
public class PickerStageH extends TraceStage
{
	public static final String PickKey = "PickName", WidthKey = "HalfWidth";

	public PickerStageH()
	{
		requiresRefraction = true;
	}

	protected void process(Ensemble input)
	{
		int index = input.dictionary().addEntry(Tools_Ensemble.TraceTable, parameters.string_get(PickKey, "ValuePick"), DataType.Float);
		int half = Math.max(1, parameters.int_get(WidthKey, 2)), count = input.traceCount();
		double[] picks = new double[count];
		for (int t = 0; t < count; t++)
			picks[t] = input.trace(t).header().getDouble(index);
		for (int t = 0; t < count; t++)
		{
			if (picks[t] < 0)
				continue;
			ArrayList<Double> near = new ArrayList<Double>();
			for (int k = Math.max(0, t - half); k <= Math.min(count - 1, t + half); k++)
				if (picks[k] >= 0)
					near.add(picks[k]);
			Collections.sort(near);
			// The window always holds this trace's own pick, so it is never empty. With an even
			// count the upper middle is taken: for example, sorted {10, 12, 14, 20} gives 14.
			input.trace(t).header().putDouble(index, near.get(near.size() / 2));
		}
	}
}
