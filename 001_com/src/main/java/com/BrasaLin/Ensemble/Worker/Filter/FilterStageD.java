/*
 * Fits a least-squares line against sample index to each trace and subtracts it in place, removing
 * both the offset and the linear drift.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Ensemble.Worker.TraceStage;

// removes the least-squares straight line (mean and linear trend) from each trace
public class FilterStageD extends TraceStage
{
	protected void process(Ensemble input)
	{
		eachTrace(input, (trace, values) -> {
			double n = values.length, sumX = 0, sumY = 0, sumXX = 0, sumXY = 0;
			for (int i = 0; i < values.length; i++)
			{
				sumX += i;
				sumY += values[i];
				sumXX += (double) i * i;
				sumXY += i * (double) values[i];
			}
			// For values [1,3,5], the slope is 2 and the intercept 1, so every residual is 0. With
			// zero or one samples, det is 0, so the slope becomes 0 and only the average (or 0) is
			// removed.
			double det = n * sumXX - sumX * sumX;
			double slope = det == 0 ? 0 : (n * sumXY - sumX * sumY) / det, mean = n == 0 ? 0 : (sumY - slope * sumX) / n;
			for (int i = 0; i < values.length; i++)
				values[i] -= (float) (mean + slope * i);
		});
	}
}
