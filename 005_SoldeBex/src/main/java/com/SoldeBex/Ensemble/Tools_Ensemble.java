/*
 * Static helpers that read and write an ensemble's per-trace header values, derive trace geometry
 * from shot and receiver coordinates, shift or resample trace samples for moveout, store
 * amplitude, energy and DC-bias measures, and flag or kill traces. Each column is reached through
 * an index from the ensemble's dictionary, and that index is then used on every trace header. The
 * moveout and offset methods first call computeAzimuthAndOffset, so the Offset column is rewritten
 * from the coordinates on each call. computeNoiseLevel is an instance method because it uses the
 * shared renormalizer.
 */
package com.SoldeBex.Ensemble;

import com.SoldeBex.Data.ArrayRenormalization;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;

// Operations on whole ensembles: header values, geometry, moveout and amplitude measures.
public class Tools_Ensemble
{
	// header entries these tools read and write
	public static final String ShotTable = "Shot", ReceiverTable = "Receiver", TraceTable = "Trace";
	public static final String KeyColumn = "ID", XColumn = "X", YColumn = "Y";
	public static final String OffsetColumn = "Offset", AzimuthColumn = "Azimuth", InlineColumn = "Inline", CrosslineColumn = "Crossline";
	public static final String DelayColumn = "Delay", VelocityColumn = "Velocity";
	public static final String KillColumn = "Kill", NoiseLevelColumn = "NoiseLevel", DCBiasColumn = "DCBias", FirstValidSampleColumn = "FirstValidSample";

	/**
	 * Used only by computeNoiseLevel, which is why that method needs an instance.
	 */
	protected ArrayRenormalization renormalizer = new ArrayRenormalization();

	// value + n * increment in trace firstTrace + n
	public static void setHeaderValue(Ensemble ensemble, String table, String column, int firstTrace, int value, int increment)
	{
		// The column is typed Int here, and its index from addEntry is reused for every trace
		// below.
		int index = ensemble.dictionary().addEntry(table, column, DataType.Int);
		// A negative firstTrace starts writing at trace 0 but still counts from firstTrace: with
		// firstTrace -2, value 10 and increment 3, trace 0 gets 16. Int arithmetic wraps on
		// overflow.
		for (int t = Math.max(firstTrace, 0); t < ensemble.traceCount(); t++)
			ensemble.trace(t).header().putInt(index, value + (t - firstTrace) * increment);
	}

	public static void setHeaderLong(Ensemble ensemble, String table, String column, int firstTrace, long value, long increment)
	{
		// Same as setHeaderValue, but because increment is long, (t - firstTrace) * increment is
		// computed in long.
		int index = ensemble.dictionary().addEntry(table, column, DataType.Long);
		for (int t = Math.max(firstTrace, 0); t < ensemble.traceCount(); t++)
			ensemble.trace(t).header().putLong(index, value + (t - firstTrace) * increment);
	}

	public static void setHeaderFloat(Ensemble ensemble, String table, String column, float value)
	{
		int index = ensemble.dictionary().addEntry(table, column, DataType.Float);
		// Every trace gets the same value, with no start trace or increment.
		for (int t = 0; t < ensemble.traceCount(); t++)
			ensemble.trace(t).header().putFloat(index, value);
	}

	public static boolean getFlag(EnsembleTrace trace, int index, int bit)
	{
		// bit is a mask, so the result is true if any of its bits is set: a header value of 6 with
		// mask 2 gives true.
		return (trace.header().getInt(index) & bit) != 0;
	}

	// the key the traces share in the table, or -1 when they differ or are missing
	protected static int commonKey(Ensemble ensemble, String table)
	{
		int index = ensemble.dictionary().getEntryIndex_ReturnInvalid(table, KeyColumn);
		// A missing key column or an empty ensemble gives -1, which is also the result when the
		// keys differ.
		if (index < 0 || ensemble.traceCount() < 1)
			return -1;
		int key = ensemble.trace(0).header().getInt(index);
		// Trace 0 supplies the reference key, so the comparison starts at trace 1.
		for (int t = 1; t < ensemble.traceCount(); t++)
			if (ensemble.trace(t).header().getInt(index) != key)
				return -1;
		return key;
	}

	/**
	 * Returns the shared shot key rather than a boolean; -1 means the traces are not one shot.
	 */
	public static int isShotEnsemble(Ensemble ensemble)
	{
		return commonKey(ensemble, ShotTable);
	}

	public static int isReceiverEnsemble(Ensemble ensemble)
	{
		return commonKey(ensemble, ReceiverTable);
	}

	// trace offset and azimuth (radians from the x axis toward y, as the azimuth selectors take it) from the shot and
	// receiver coordinates; false when they are missing
	public static boolean computeAzimuthAndOffset(Ensemble ensemble)
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int sx = dictionary.getEntryIndex_ReturnInvalid(ShotTable, XColumn), sy = dictionary.getEntryIndex_ReturnInvalid(ShotTable, YColumn);
		int rx = dictionary.getEntryIndex_ReturnInvalid(ReceiverTable, XColumn), ry = dictionary.getEntryIndex_ReturnInvalid(ReceiverTable, YColumn);
		// All four coordinate columns are needed; otherwise no Offset or Azimuth column is added.
		if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
			return false;
		int offset = dictionary.addEntry(TraceTable, OffsetColumn, DataType.Float);
		int azimuth = dictionary.addEntry(TraceTable, AzimuthColumn, DataType.Float);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract header = ensemble.trace(t).header();
			// The difference is receiver minus shot, so the azimuth points from the shot toward
			// the receiver.
			double dx = header.getDouble(rx) - header.getDouble(sx), dy = header.getDouble(ry) - header.getDouble(sy);
			header.putDouble(offset, Math.sqrt(dx * dx + dy * dy));
			double angle = Math.atan2(dy, dx);
			// atan2 lies in (-π, π]; adding 2π to negative angles maps the result into [0, 2π).
			// For example, dx 0 and dy -1 gives -π/2, which is stored as 3π/2.
			header.putDouble(azimuth, angle < 0 ? angle + 2 * Math.PI : angle);
		}
		return true;
	}

	public static double maximumOffset(Ensemble ensemble)
	{
		// Starting at 0 makes an empty ensemble or missing coordinates return 0.
		double maximum = 0;
		if (!computeAzimuthAndOffset(ensemble))
			return maximum;
		// This lookup succeeds because computeAzimuthAndOffset has just added the column.
		int index = ensemble.dictionary().getEntryIndex_ReturnInvalid(TraceTable, OffsetColumn);
		for (int t = 0; t < ensemble.traceCount(); t++)
			maximum = Math.max(maximum, Math.abs(ensemble.trace(t).header().getDouble(index)));
		return maximum;
	}

	// inline and crossline of the midpoint between shot and receiver
	public static void computeInlineCrossline(Ensemble ensemble, Grid3D_Conversion grid)
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int sx = dictionary.getEntryIndex_ReturnInvalid(ShotTable, XColumn), sy = dictionary.getEntryIndex_ReturnInvalid(ShotTable, YColumn);
		int rx = dictionary.getEntryIndex_ReturnInvalid(ReceiverTable, XColumn), ry = dictionary.getEntryIndex_ReturnInvalid(ReceiverTable, YColumn);
		if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
			return;
		int inline = dictionary.addEntry(TraceTable, InlineColumn, DataType.Int);
		int crossline = dictionary.addEntry(TraceTable, CrosslineColumn, DataType.Int);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract header = ensemble.trace(t).header();
			// The midpoint goes to the grid, and the inline and crossline are read back from the
			// fields that setWorldLocation fills.
			grid.setWorldLocation(0.5 * (header.getDouble(sx) + header.getDouble(rx)), 0.5 * (header.getDouble(sy) + header.getDouble(ry)));
			header.putInt(inline, grid.inlineCoord);
			header.putInt(crossline, grid.crosslineCoord);
		}
	}

	// shifts each trace by offset / velocity (velocity in distance per second, times in ms); reverse restores the moveout
	public static boolean applyLinearMoveout(Ensemble ensemble, double velocity, boolean reverse)
	{
		// null means the velocity is near zero or the coordinates are missing, and no trace is
		// touched.
		double[] shifts = moveoutShifts(ensemble, velocity);
		if (shifts == null)
			return false;
		// A forward run uses sign -1: with offset 1500 and velocity 3000, the shift is 500 ms and
		// the first sample coordinate moves by -500. Reverse adds the 500 back.
		applyShifts(ensemble, shifts, reverse ? 1 : -1);
		return true;
	}

	public static boolean applyLinearMoveout(Ensemble ensemble, double velocity)
	{
		return applyLinearMoveout(ensemble, velocity, false);
	}

	// as applyLinearMoveout, less the mean shift of the ensemble
	public static boolean applyLinearMoveout_ZeroMean(Ensemble ensemble, double velocity, boolean reverse)
	{
		double[] shifts = moveoutShifts(ensemble, velocity);
		if (shifts == null)
			return false;
		// Each term is divided by the count, and Math.max guards an empty ensemble. Shifts of 100
		// and 300 give a mean of 200, leaving -100 and +100.
		double mean = 0;
		for (double shift : shifts)
			mean += shift / Math.max(shifts.length, 1);
		for (int t = 0; t < shifts.length; t++)
			shifts[t] -= mean;
		applyShifts(ensemble, shifts, reverse ? 1 : -1);
		return true;
	}

	protected static double[] moveoutShifts(Ensemble ensemble, double velocity)
	{
		// The 1e-6 floor avoids dividing by zero. A negative velocity passes and gives negative
		// shifts.
		if (Math.abs(velocity) < 1e-6 || !computeAzimuthAndOffset(ensemble))
			return null;
		int index = ensemble.dictionary().getEntryIndex_ReturnInvalid(TraceTable, OffsetColumn);
		double[] shifts = new double[ensemble.traceCount()];
		for (int t = 0; t < shifts.length; t++)
			shifts[t] = 1000.0 * Math.abs(ensemble.trace(t).header().getDouble(index)) / velocity;
		return shifts;
	}

	protected static void applyShifts(Ensemble ensemble, double[] shifts, int sign)
	{
		// Assumes shifts holds one entry per trace, as moveoutShifts builds it.
		for (int t = 0; t < shifts.length; t++)
			ensemble.trace(t).data().addShiftToFirstSampleCoord((float) (sign * shifts[t]));
	}

	// hyperbolic moveout correction of the traces up to maximumOffset
	public static boolean applyNormalMoveout(Ensemble ensemble, double velocity, double maximumOffset)
	{
		// Same guard as moveoutShifts: near-zero velocity or missing coordinates returns false
		// before any trace changes.
		if (Math.abs(velocity) < 1e-6 || !computeAzimuthAndOffset(ensemble))
			return false;
		int index = ensemble.dictionary().getEntryIndex_ReturnInvalid(TraceTable, OffsetColumn);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			double offset = Math.abs(trace.header().getDouble(index));
			// Traces beyond maximumOffset or without data keep their samples unchanged.
			if (offset > maximumOffset || !trace.hasData())
				continue;
			FloatArrayWrapper data = trace.data();
			// Reading from a copy keeps the input intact while output is filled; output starts as
			// zeros.
			float[] input = data.cloneData(), output = new float[input.length];
			// The start includes earlier shifts, so the correction works on the times left by a
			// previous linear moveout.
			double interval = data.getSampleInterval(), start = data.getFirstSampleCoord_WithShifts();
			// The zero-offset delay in ms, as in moveoutShifts.
			double delay = 1000.0 * offset / velocity;
			for (int n = 0; n < output.length; n++)
			{
				double t0 = start + n * interval;
				// The fractional sample index of time √(t0² + delay²): with start 0, interval 4,
				// t0 300 and delay 400, the time is 500 ms, giving position 125.
				double position = (Math.sqrt(t0 * t0 + delay * delay) - start) / interval;
				int below = (int) Math.floor(position);
				// Samples with negative time, or whose source lies outside the trace (including
				// its last sample, which has no neighbour), stay zero.
				if (t0 < 0 || below < 0 || below + 1 >= input.length)
					continue;
				double fraction = position - below;
				// Linear interpolation: a fraction of 0.25 takes 0.75 of input[below] and 0.25 of
				// input[below + 1].
				output[n] = (float) ((1 - fraction) * input[below] + fraction * input[below + 1]);
			}
			data.insertArray(output, output.length);
		}
		return true;
	}

	// traces whose kill flag is set are marked dead and silenced
	public static void killTraces(Ensemble ensemble)
	{
		// With no Kill column, nothing is marked.
		int index = ensemble.dictionary().getEntryIndex_ReturnInvalid(TraceTable, KillColumn);
		if (index < 0)
			return;
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if (!trace.header().getBool(index))
				continue;
			// The trace keeps its length but every sample becomes zero.
			trace.dead = true;
			FloatArrayWrapper data = trace.data();
			data.insertArray(new float[data.length()], data.length());
		}
	}

	public static void computeAverageAmplitude(Ensemble ensemble, String column)
	{
		// The column is declared Float but filled with putDouble.
		int index = ensemble.dictionary().addEntry(TraceTable, column, DataType.Float);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			float[] values = ensemble.trace(t).data().array();
			double sum = 0;
			for (float value : values)
				sum += Math.abs(value);
			// The mean absolute amplitude; an empty trace stores 0.
			ensemble.trace(t).header().putDouble(index, values.length > 0 ? sum / values.length : 0);
		}
	}

	public static void computeMaximumAmplitude(Ensemble ensemble, String column)
	{
		int index = ensemble.dictionary().addEntry(TraceTable, column, DataType.Float);
		for (int t = 0; t < ensemble.traceCount(); t++)
			ensemble.trace(t).header().putDouble(index, ensemble.trace(t).data().absoluteMax());
	}

	// largest mean square amplitude in a sliding window of the given length (ms)
	public static void computeEnergy(Ensemble ensemble, String column, float window)
	{
		int index = ensemble.dictionary().addEntry(TraceTable, column, DataType.Float);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			FloatArrayWrapper data = ensemble.trace(t).data();
			float[] values = data.array();
			// The window is converted from ms to samples and clamped to 1..trace length: a 40 ms
			// window at 4 ms sampling gives 10 samples.
			int length = Math.max(1, Math.min(values.length, (int) (window / data.getSampleInterval())));
			double sum = 0, best = 0;
			for (int n = 0; n < values.length; n++)
			{
				// A running sum of squares; until n reaches length it is still divided by the full
				// length, as if zeros preceded the trace.
				sum += values[n] * values[n];
				// Drops the sample that has just left the window.
				if (n >= length)
					sum -= values[n - length] * values[n - length];
				best = Math.max(best, sum / length);
			}
			ensemble.trace(t).header().putDouble(index, best);
		}
	}

	// mean of the last window (ms) of each trace; flags traces whose bias exceeds a tenth of their peak and removes it when correct is set
	public void computeDCBias(Ensemble ensemble, boolean correct, double window)
	{
		int index = ensemble.dictionary().addEntry(TraceTable, DCBiasColumn, DataType.Float);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			FloatArrayWrapper data = trace.data();
			float[] values = data.cloneData();
			// Math.min is outermost, so an empty trace gets length 0, the loop never runs, and the
			// bias stays 0.
			int length = Math.min(values.length, Math.max(1, (int) (window / data.getSampleInterval())));
			double bias = 0;
			// Only the last length samples are averaged.
			for (int n = values.length - length; n < values.length; n++)
				bias += values[n] / (double) length;
			trace.header().putDouble(index, bias);
			// Both flags take the same value: a peak of 2.0 with a bias of 0.25 exceeds 0.2, so
			// the trace is flagged.
			trace.biasFlag = trace.dcBiasFlag = values.length > 0 && Math.abs(bias) > 0.1 * data.absoluteMax();
			if (!correct)
				continue;
			// The bias is removed from every sample, not just from the window, and the copy is
			// written back.
			for (int n = 0; n < values.length; n++)
				values[n] -= bias;
			data.insertArray(values, values.length);
		}
	}

	// noise level in percent over a window (ms); traces above the threshold get their noise flag and, with kill, their kill flag
	public void computeNoiseLevel(Ensemble ensemble, boolean saveLevel, boolean flagNoisy, float window, float threshold, boolean kill)
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		// -1 marks a column that was not requested, so the writes below are skipped.
		int levelIndex = saveLevel ? dictionary.addEntry(TraceTable, NoiseLevelColumn, DataType.Float) : -1;
		// This is the Bool column that killTraces reads; it is only ever set to true here, never
		// cleared.
		int killIndex = kill ? dictionary.addEntry(TraceTable, KillColumn, DataType.Bool) : -1;
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			FloatArrayWrapper data = trace.data();
			// The renormalizer's result is scaled by 100 to a percent, and the window is passed as
			// a sample count.
			float level = 100.0F * renormalizer.computeNoiseLevel(data.cloneData(), (int) (window / data.getSampleInterval()));
			if (levelIndex >= 0)
				trace.header().putDouble(levelIndex, level);
			// When flagNoisy is false, the trace's existing noiseFlag is left as it was.
			if (flagNoisy)
				trace.noiseFlag = level > threshold;
			if (killIndex >= 0 && level > threshold)
				trace.header().putBool(killIndex, true);
		}
	}

	// the first sample of each trace that is not zero, kept in the trace header
	public static void findFirstValidSample(Ensemble ensemble)
	{
		int index = ensemble.dictionary().addEntry(TraceTable, FirstValidSampleColumn, DataType.Int);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			float[] values = ensemble.trace(t).data().array();
			int first = 0;
			// An all-zero trace stores its length.
			while (first < values.length && values[first] == 0)
				first++;
			ensemble.trace(t).header().putInt(index, first);
		}
	}

	// flags the traces whose header value lies within [minimum, maximum]
	public static void flagTracesForInputEnsemble(Ensemble ensemble, String table, String column, double minimum, double maximum)
	{
		int index = ensemble.dictionary().getEntryIndex(table, column);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			double value = ensemble.trace(t).header().getDouble(index);
			// The bounds are inclusive, and every trace is reassigned, so traces outside the range
			// are unflagged. A minimum above the maximum flags none.
			ensemble.trace(t).flagged = value >= minimum && value <= maximum;
		}
	}

	public static void clearFlagTracesForInputEnsemble(Ensemble ensemble)
	{
		for (int t = 0; t < ensemble.traceCount(); t++)
			ensemble.trace(t).flagged = false;
	}

	// a table named after one table of the dictionary, with a column for each of its entries
	public static Table_Abstract createEmptyTable(Ensemble ensemble, String table)
	{
		Table_Memory result = new Table_Memory();
		result.setName(table);
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		for (int i = 0; i < dictionary.size(); i++)
		{
			EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
			// Table names match regardless of case, and columns keep the dictionary's order and
			// preferred types.
			if (entry.Table.equalsIgnoreCase(table))
				result.column_append(entry.Column, entry.PreferredType);
		}
		return result;
	}

	public static Table_Abstract createPopulatedTable(Ensemble ensemble, String table)
	{
		Table_Abstract result = createEmptyTable(ensemble, table);
		// On failure the error is logged and the table is still returned, with its columns but
		// whatever rows were filled.
		try { result.populateFromEnsemble(ensemble); } catch (Exception e) { ExceptionMonitor.add(e); }
		return result;
	}
}
