/*
 * Each test builds a synthetic ensemble with the ensemble helper and gets a worker from
 * registered(). That helper finds the registry's instance of exactly the given class, clones it
 * with its parameter tree and enables the clone. run() puts the workers into a processing sequence
 * and returns the sequence's output. The assertions read samples, first-sample times with shifts,
 * or header columns from that output, and rms measures a sample range. Parameters are put under
 * blank keys. Workers that split an ensemble into groups first need the blank-named int entry that
 * grouped() adds.
 */
package com.BrasaLin.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Ensemble.Worker.Amplitude.SmoothedGainWorker;
import com.BrasaLin.Ensemble.Worker.Filter.BandpassFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.FftFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.SpectralNoiseFilter;
import com.BrasaLin.Ensemble.Worker.Moveout.LinearMoveoutWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PeakPickerWorker;
import com.BrasaLin.Ensemble.Worker.QC.DCBiasWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceDecimator;
import com.BrasaLin.Ensemble.Worker.Stacks.CorrelationStackWorker;
import com.BrasaLin.Ensemble.Worker.TimeShift.StaticTimeShiftWorker;

import org.junit.jupiter.api.Test;

// Registered workers of part 001, cloned as the sequence editor does, run in a sequence over an ensemble.
class Part001WorkerJobsTest
{
	static <T extends EnsembleWorker_Base> T registered(Class<T> type) throws Exception
	{
		// The list is fetched for a blank name and matched on exact class, so a subclass does not
		// count; a class not found fails the test with an AssertionError.
		for (EnsembleWorker_Base worker : WorkerRegistry.getInstance().getWorkersByName(""))
			if (worker.getClass() == type)
			{
				EnsembleWorker_Base clone = worker.cloneWithParameterTree();
				// The clone is enabled here because a newly made worker can start disabled, as
				// TraceDecimator does.
				clone.enabled = true;
				return type.cast(clone);
			}
		throw new AssertionError(type.getName() + " is not registered");
	}

	static Ensemble run(Ensemble ensemble, EnsembleWorker_Base... workers)
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		for (EnsembleWorker_Base worker : workers)
			sequence.add(worker);
		return sequence.work(ensemble);
	}

	// traces of 2-ms samples, trace t at the given x offset from a shot at 0,0
	static Ensemble ensemble(int traces, java.util.function.IntToDoubleFunction sample, double... offsets)
	{
		Ensemble ensemble = new Ensemble();
		// Shot X/Y and receiver X/Y entries exist only when offsets are given; then offsets must
		// hold at least one value per trace.
		int[] keys = new int[4];
		if (offsets.length > 0)
		{
			keys[0] = ensemble.dictionary().addEntry(Tools_Ensemble.ShotTable, Tools_Ensemble.XColumn, DataType.Double);
			keys[1] = ensemble.dictionary().addEntry(Tools_Ensemble.ShotTable, Tools_Ensemble.YColumn, DataType.Double);
			keys[2] = ensemble.dictionary().addEntry(Tools_Ensemble.ReceiverTable, Tools_Ensemble.XColumn, DataType.Double);
			keys[3] = ensemble.dictionary().addEntry(Tools_Ensemble.ReceiverTable, Tools_Ensemble.YColumn, DataType.Double);
		}
		for (int t = 0; t < traces; t++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			// The key equal to the trace index shows which traces a selector kept.
			trace.key = t;
			float[] samples = new float[500];
			for (int n = 0; n < samples.length; n++)
				samples[n] = (float) sample.applyAsDouble(n);
			trace.data().insertArray(samples, samples.length);
			// 500 samples at 2 ms span 1 s.
			trace.data().setSampleInterval(2f);
			if (offsets.length > 0)
				trace.header().putDouble(keys[2], offsets[t]);
		}
		return ensemble;
	}

	static double rms(float[] values, int from, int to)
	{
		double sum = 0;
		for (int n = from; n < to; n++)
			sum += values[n] * values[n];
		// Mean square over samples from to to - 1, so to must exceed from; a unit sine over whole
		// cycles gives about 0.707.
		return Math.sqrt(sum / (to - from));
	}

	@Test
	void bandpassKeepsTheBandAndCutsHighFrequencies() throws Exception
	{
		double[] hz = { 20, 150 };
		// The zero traces are refilled below with a 20 Hz and a 150 Hz sine, keeping the helper's
		// 2 ms interval.
		Ensemble in = ensemble(2, n -> 0);
		for (int t = 0; t < 2; t++)
		{
			float[] s = new float[500];
			for (int n = 0; n < s.length; n++)
				s[n] = (float) Math.sin(2 * Math.PI * hz[t] * n * 0.002);
			in.trace(t).data().insertArray(s, s.length);
		}
		Ensemble out = run(in, registered(BandpassFilterWorker.class));
		// 0.707 is a unit sine's RMS, so the 20 Hz trace must pass almost whole over samples 100
		// to 399, and the 150 Hz trace must fall below 0.05.
		assertEquals(0.707, rms(out.trace(0).data().array(), 100, 400), 0.15);
		assertTrue(rms(out.trace(1).data().array(), 100, 400) < 0.05);
	}

	@Test
	void dcBiasIsMeasuredAndRemoved() throws Exception
	{
		// Samples alternate 6 and 4, so the bias is 5, and once it is removed the samples are ±1
		// with RMS exactly 1.
		Ensemble out = run(ensemble(1, n -> 5 + (n % 2 == 0 ? 1 : -1)), registered(DCBiasWorker.class));
		int column = out.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, Tools_Ensemble.DCBiasColumn);
		assertEquals(5, out.trace(0).header().getDouble(column), 0.05);
		assertEquals(0, rms(out.trace(0).data().array(), 0, 500) - 1, 1e-3);
		assertTrue(out.trace(0).dcBiasFlag);
	}

	@Test
	void peakPickerPicksThePeakOfTheFirstArrival() throws Exception
	{
		// A triangle from sample 100 to 120 peaks at sample 110, which is 220 ms at 2 ms; the
		// picker writes that time into the blank-named trace column.
		Ensemble out = run(ensemble(1, n -> n < 100 || n > 120 ? 0 : 1 - Math.abs(n - 110) / 10.0), registered(PeakPickerWorker.class));
		int column = out.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, "");
		assertEquals(220, out.trace(0).header().getDouble(column), 1e-3);
	}

	@Test
	void decimatorKeepsEveryTenthTrace() throws Exception
	{
		// Keys 0 to 24, keeping every tenth trace, leave 0, 10 and 20: three traces, the last with
		// key 20.
		Ensemble out = run(ensemble(25, n -> 1), registered(TraceDecimator.class));
		assertEquals(3, out.traceCount());
		assertEquals(20, out.trace(2).key);
	}

	@Test
	void staticShiftMovesEveryTrace() throws Exception
	{
		StaticTimeShiftWorker shift = registered(StaticTimeShiftWorker.class);
		shift.parameterTree().double_put("", 12.5);
		Ensemble out = run(ensemble(2, n -> 1), shift);
		for (int t = 0; t < 2; t++)
			assertEquals(12.5f, out.trace(t).data().getFirstSampleCoord_WithShifts(), 1e-4f);
	}

	@Test
	void linearMoveoutShiftsByOffsetOverVelocity() throws Exception
	{
		LinearMoveoutWorker moveout = registered(LinearMoveoutWorker.class);
		moveout.parameterTree().double_put("", 2000.0);
		// Receivers at 0 and 1000 m: 1000 / 2000 m/s is 0.5 s, so the far trace's first sample
		// moves to -500 ms and the near one stays at 0.
		Ensemble out = run(ensemble(2, n -> 1, 0, 1000), moveout);
		assertEquals(0f, out.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-3f);
		assertEquals(-500f, out.trace(1).data().getFirstSampleCoord_WithShifts(), 1e-3f);
	}

	// the workers that split an ensemble into groups find their group column under a blank name, as the hidden names leave it
	static Ensemble grouped(Ensemble ensemble)
	{
		ensemble.dictionary().addEntry("", "", DataType.Int);
		return ensemble;
	}

	@Test
	void smoothedGainTakesAWindowAsLongAsTheTrace() throws Exception
	{
		SmoothedGainWorker gain = registered(SmoothedGainWorker.class);
		// A window of 1000 ms at 2 ms covers all 500 samples, the whole trace.
		gain.parameterTree().double_put("", 1000.0);
		gain.performWork(ensemble(1, n -> 1));
		assertTrue(gain.workSucceeded());
	}

	@Test
	void spectralNoiseFilterKeepsTheSamplesAfterItsWindow() throws Exception
	{
		Ensemble out = run(grouped(ensemble(5, n -> 1)), registered(SpectralNoiseFilter.class));
		// Sample 400 (800 ms) lies after the filter's window, so the constant 1 there must come
		// through unchanged.
		assertEquals(1f, out.trace(0).data().getSample(400), 1e-6f);
	}

	@Test
	void correlationStackTakesNothingPastTheEndOfAShorterTrace() throws Exception
	{
		Ensemble in = grouped(ensemble(5, n -> 1));
		// Traces 1 and 3 are cut to 300 zero samples, so at sample 400 only traces 0, 2 and 4
		// still have data; trace 2 must then read 1/3.
		for (int t = 1; t < 5; t += 2)
			in.trace(t).data().insertArray(new float[300], 300);
		Ensemble out = run(in, registered(CorrelationStackWorker.class));
		assertEquals(1f / 3, out.trace(2).data().getSample(400), 1e-4f);
	}

	@Test
	void fftFilterTakesNothingPastAShorterTraceAndKeepsTheSamplesAfterItsWindow() throws Exception
	{
		Ensemble in = grouped(ensemble(5, n -> 1));
		// Traces 1 and 3 shrink to 50 zero samples; trace 2 must read 0 at sample 75 and keep its
		// 1 at sample 400.
		for (int t = 1; t < 5; t += 2)
			in.trace(t).data().insertArray(new float[50], 50);
		Ensemble out = run(in, registered(FftFilterWorker.class));
		assertEquals(0f, out.trace(2).data().getSample(75), 1e-4f);
		assertEquals(1f, out.trace(2).data().getSample(400), 1e-6f);
	}
}
