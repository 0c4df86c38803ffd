package com.BrasaLin.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Data.FloatArrayWrapper;

// Stacks the traces of an ensemble into one trace, or into pages of the stacked trace.
public class StackCalculator
{
	protected float[][] pages = new float[0][];

	public float[][] getPages() { return pages; }

	// averages the traces whose offset lies in [minOffset, maxOffset], sampled from start to end (ms) by step
	public float[] computeStack(Ensemble ensemble, float[] offsets, float minOffset, float maxOffset, double start, double end, double step)
	{
		int count = 1 + (int) Math.round((end - start) / step);
		float[] sum = new float[count];
		int[] fold = new int[count];
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			float offset = (offsets != null && t < offsets.length) ? offsets[t] : 0;
			if (!trace.hasData() || offset < minOffset || offset > maxOffset)
				continue;
			FloatArrayWrapper data = trace.data();
			for (int i = 0; i < count; i++)
			{
				double v = sampleAt(data, start + i * step);
				if (Double.isNaN(v))
					continue;
				sum[i] += v;
				fold[i]++;
			}
		}
		for (int i = 0; i < count; i++)
		{
			if (fold[i] > 0)
				sum[i] /= fold[i];
		}
		return sum;
	}

	// stacks all traces, then cuts the stack into the given number of pages of the given thickness (ms),
	// each smoothed with a running mean of the window length (ms)
	public void calculate(Ensemble ensemble, int pageCount, float thickness, float window)
	{
		pages = new float[Math.max(0, pageCount)][];
		if (ensemble == null || ensemble.traceCount() < 1 || thickness <= 0)
		{
			for (int p = 0; p < pages.length; p++)
				pages[p] = new float[0];
			return;
		}
		FloatArrayWrapper first = ensemble.trace(0).data();
		double interval = first.getSampleInterval() > 0 ? first.getSampleInterval() : 1;
		double origin = first.getFirstSampleCoord_WithShifts();
		int perPage = Math.max(1, (int) Math.round(thickness / interval));
		float[] stack = computeStack(ensemble, null, -Float.MAX_VALUE, Float.MAX_VALUE, origin, origin + (pages.length * perPage - 1) * interval, interval);
		int half = (int) Math.round(window / interval / 2);
		for (int p = 0; p < pages.length; p++)
		{
			float[] page = new float[perPage];
			for (int i = 0; i < perPage; i++)
			{
				double sum = 0;
				int n = 0;
				for (int k = Math.max(0, i - half); k <= Math.min(perPage - 1, i + half); k++)
				{
					sum += stack[p * perPage + k];
					n++;
				}
				page[i] = (float) (sum / n);
			}
			pages[p] = page;
		}
	}

	// clips the pages to +- maximum; a maximum of 0 or less leaves them as they are
	public void applyMaximum(double maximum)
	{
		if (maximum <= 0)
			return;
		for (float[] page : pages)
		{
			for (int i = 0; i < page.length; i++)
				page[i] = (float) Math.max(-maximum, Math.min(maximum, page[i]));
		}
	}

	protected static double sampleAt(FloatArrayWrapper data, double time)
	{
		double interval = data.getSampleInterval();
		if (interval <= 0)
			return Double.NaN;
		double index = (time - data.getFirstSampleCoord_WithShifts()) / interval;
		int n = (int) Math.floor(index);
		if (n < 0 || n + 1 >= data.length())
			return Double.NaN;
		double frac = index - n;
		return (1 - frac) * data.getSample(n) + frac * data.getSample(n + 1);
	}
}
