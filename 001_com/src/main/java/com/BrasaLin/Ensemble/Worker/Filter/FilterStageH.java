/*
 * High-pass filters each trace in place. The designer's low-pass corner is pushed to
 * Float.MAX_VALUE once, while the corner (LowCut, default 5 Hz) and the order (Order, default 2)
 * are refreshed from the parameters for every ensemble.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.TraceStage;
import com.BrasaLin.Math.Filter.FilterDesigner;
import com.BrasaLin.Math.Filter.RecursiveFilter;

// high-pass (low-cut) filter with a corner frequency in Hz
public class FilterStageH extends TraceStage
{
	public static final String CornerKey = "LowCut", OrderKey = "Order";

	protected RecursiveFilter filter = new RecursiveFilter();
	protected FilterDesigner designer = new FilterDesigner();

	public FilterStageH()
	{
		filter.setDesigner(designer);
		designer.setLowPassFrequency(Float.MAX_VALUE);
	}

	protected void process(Ensemble input)
	{
		designer.setHighPassFrequency((float) value(CornerKey, 5.0));
		filter.setOrder(parameters.int_get(OrderKey, 2));
		eachTrace(input, (trace, values) -> {
			// The filter object is shared by all traces, so the interval must be set again before
			// each apply.
			filter.setSampleInterval(trace.data().getSampleInterval());
			filter.apply(values, values.length);
		});
	}
}
