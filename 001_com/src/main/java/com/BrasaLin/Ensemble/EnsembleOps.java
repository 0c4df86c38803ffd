package com.BrasaLin.Ensemble;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.PickMode;

// first-break picking on the traces of an ensemble; a pick is a time (ms) kept in a trace column, negative where none
public class EnsembleOps
{
	public static final float NoPick = -1.0F;

	protected static int column(Ensemble ensemble, String name)
	{
		return ensemble.dictionary().addEntry(Tools_Ensemble.TraceTable, name, DataType.Float);
	}

	protected static double time(FloatArrayWrapper data, int sample)
	{
		return data.getFirstSampleCoord_WithShifts() + sample * data.getSampleInterval();
	}

	protected static int sample(FloatArrayWrapper data, double time)
	{
		return (int) Math.round((time - data.getFirstSampleCoord_WithShifts()) / Math.max(data.getSampleInterval(), 1e-6));
	}

	// first sample from 'from' to 'to' whose magnitude reaches threshold times the trace maximum, or -1
	protected static int firstBreak(float[] values, double threshold, int from, int to)
	{
		double max = 0;
		for (float value : values)
			max = Math.max(max, Math.abs(value));
		if (max <= 0)
			return -1;
		for (int n = Math.max(0, from); n < Math.min(values.length, to); n++)
			if (Math.abs(values[n]) >= threshold * max)
				return n;
		return -1;
	}

	// moves a sample to the next peak or trough at or after it
	protected static int snap(float[] values, int n, PickMode mode)
	{
		if (n < 0 || mode == PickMode.NoEvent)
			return n;
		int sign = mode == PickMode.Peak ? 1 : -1;
		while (n + 1 < values.length && sign * values[n + 1] >= sign * values[n])
			n++;
		return n;
	}

	protected static void put(EnsembleTrace trace, int index, FloatArrayWrapper data, int n)
	{
		trace.header().putDouble(index, n < 0 ? NoPick : time(data, n));
	}

	public static void pick(Ensemble ensemble, String name, PickMode mode, float threshold, boolean limited, int limitIndex, boolean keptOnly)
	{
		int index = column(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if (!trace.hasData() || (keptOnly && (trace.dead || trace.excluded)))
				continue;
			float[] values = trace.data().array();
			int n = firstBreak(values, Math.max(threshold, 1e-3), 0, limited ? limitIndex : values.length);
			put(trace, index, trace.data(), snap(values, n, mode));
		}
	}

	// drops the picks of traces farther from the source than maxOffset
	public static void pickWithOffset(Ensemble ensemble, String name, float threshold, float maxOffset)
	{
		if (!Tools_Ensemble.computeAzimuthAndOffset(ensemble))
			return;
		int offsetIndex = ensemble.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, Tools_Ensemble.OffsetColumn);
		int index = column(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
			if (Math.abs(ensemble.trace(t).header().getDouble(offsetIndex)) > maxOffset)
				ensemble.trace(t).header().putDouble(index, NoPick);
	}

	// picks traces whose 'filterColumn' test passes; with soft limits a pick stays within window ms of its neighbours' mean
	public static void pickPeaks(Ensemble ensemble, String name, PickMode mode, float threshold, boolean softLimits, int first, float window,
			boolean filter, double filterMin, double filterMax)
	{
		int index = column(ensemble, name);
		double previous = -1;
		for (int t = Math.max(0, first); t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if (!trace.hasData() || (filter && trace.flagged))
				continue;
			FloatArrayWrapper data = trace.data();
			float[] values = data.array();
			int from = 0, to = values.length;
			if (softLimits && previous >= 0)
			{
				from = sample(data, previous - window);
				to = sample(data, previous + window);
			}
			int n = snap(values, firstBreak(values, threshold, from, to), mode);
			put(trace, index, data, n);
			if (n >= 0)
				previous = time(data, n);
		}
	}

	// moves existing picks onto the event of the pick mode
	public static void addPickPoints(Ensemble ensemble, String name, PickMode mode)
	{
		int index = column(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			double time = trace.header().getDouble(index);
			if (time < 0 || !trace.hasData())
				continue;
			put(trace, index, trace.data(), snap(trace.data().array(), Math.max(0, sample(trace.data(), time)), mode));
		}
	}

	// removes picks outside [minimum, maximum] ms
	public static void limitPicks(Ensemble ensemble, String name, float minimum, float maximum)
	{
		int index = column(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			double time = ensemble.trace(t).header().getDouble(index);
			if (time < minimum || time > maximum)
				ensemble.trace(t).header().putDouble(index, NoPick);
		}
	}

	// moves every shown pick of the ensemble onto its event and adds a delay (ms)
	public static void apply(Ensemble ensemble, PickMode mode, float delay)
	{
		for (int p = 0; p < ensemble.pickPlotData().size(); p++)
		{
			String name = ensemble.pickPlotData().getEntry(p).name;
			addPickPoints(ensemble, name, mode);
			int index = column(ensemble, name);
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				double time = ensemble.trace(t).header().getDouble(index);
				if (time >= 0)
					ensemble.trace(t).header().putDouble(index, time + delay);
			}
		}
	}

	// picks the largest magnitude between lower and upper ms
	public static void pickLargest(Ensemble ensemble, String name, float lower, float upper)
	{
		int index = column(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if (trace.hasData())
				put(trace, index, trace.data(), largest(trace.data().array(), sample(trace.data(), lower), sample(trace.data(), upper)));
		}
	}

	protected static int largest(float[] values, int from, int to)
	{
		int best = -1;
		for (int n = Math.max(0, from); n <= Math.min(values.length - 1, to); n++)
			if (best < 0 || Math.abs(values[n]) > Math.abs(values[best]))
				best = n;
		return best;
	}

	// refines the picks of 'source' into 'target': the largest magnitude within a window of fraction times the trace length
	public static void pickTraces(Ensemble ensemble, String source, String target, float fraction)
	{
		int from = column(ensemble, source), to = column(ensemble, target);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			double time = trace.header().getDouble(from);
			if (time < 0 || !trace.hasData())
			{
				trace.header().putDouble(to, NoPick);
				continue;
			}
			float[] values = trace.data().array();
			int center = sample(trace.data(), time), half = Math.max(1, (int) (fraction * values.length / 2));
			put(trace, to, trace.data(), largest(values, center - half, center + half));
		}
	}

	// first breaks at threshold times the trace maximum, between start and end ms where limited
	public static void addPeaks(Ensemble ensemble, String name, float threshold, boolean limited, float start, float end)
	{
		int index = column(ensemble, name);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if (!trace.hasData())
				continue;
			FloatArrayWrapper data = trace.data();
			put(trace, index, data, firstBreak(data.array(), threshold, limited ? sample(data, start) : 0, limited ? sample(data, end) + 1 : data.length()));
		}
	}

	// moves each pick to the next peak, no later than end ms
	public static void addPeak(Ensemble ensemble, String name, float end)
	{
		addPickPoints(ensemble, name, PickMode.Peak);
		limitPicks(ensemble, name, 0, end);
	}

	public static void addPeakRange(Ensemble ensemble, String name, float start, float end)
	{
		limitPicks(ensemble, name, start, end);
	}
}
