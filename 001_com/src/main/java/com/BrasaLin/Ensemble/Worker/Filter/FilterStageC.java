/*
 * Notch-filters each trace in place with a recursive filter. Its designer gives a gain of zero at
 * NotchFrequency, rising along a raised cosine to one at half of NotchWidth away. process loads
 * the parameters into fields the designer reads, then sets each trace's sample interval before
 * filtering.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.TraceStage;
import com.BrasaLin.Math.Filter.BaseFilter;
import com.BrasaLin.Math.Filter.RecursiveFilter;

// notch filter: removes a band of the given width (Hz) around a frequency, e.g. power-line noise
public class FilterStageC extends TraceStage
{
	public static final String FrequencyKey = "NotchFrequency", WidthKey = "NotchWidth";

	protected RecursiveFilter filter = new RecursiveFilter();
	protected double center = 50.0, width = 4.0;

	public FilterStageC()
	{
		filter.setDesigner(new BaseFilter()
		{
			public float apply(float frequency)
			{
				// With the defaults of 50 Hz and width 4, 49 Hz lies at distance 0.5 and gets gain
				// 0.5, while 48 Hz or less passes unchanged. The 1e-3 floor avoids dividing by a
				// zero width.
				double distance = Math.abs(frequency - center) / Math.max(width / 2, 1e-3);
				return distance >= 1 ? 1.0f : (float) (0.5 - 0.5 * Math.cos(Math.PI * distance));
			}
		});
	}

	protected void process(Ensemble input)
	{
		// These are fields, not locals, because the anonymous designer reads them, so they must be
		// set before filter.apply runs.
		center = value(FrequencyKey, 50.0);
		width = value(WidthKey, 4.0);
		eachTrace(input, (trace, values) -> {
			filter.setSampleInterval(trace.data().getSampleInterval());
			filter.apply(values, values.length);
		});
	}
}
