/*
 * Runs the spectrum attribute worker in a processing sequence over one trace holding a 50 Hz sine
 * and one holding a 10 Hz sine, then reads back the attribute each trace carries. The attribute
 * helper opens the trace's private supplemental-data map by reflection and requires exactly one
 * entry, the value left after the frequency attribute is overwritten. It returns that entry's
 * samples through cloneData.
 */
package com.BrasaLin.Ensemble.Worker.Attribute;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SpectrumAttributeWorkerTest
{
	@SuppressWarnings("unchecked")
	static float[] attribute(EnsembleTrace trace) throws Exception
	{
		Field field = EnsembleTrace.class.getDeclaredField("supplementalData");
		field.setAccessible(true);
		Map<String, FloatArrayWrapper> data = (Map<String, FloatArrayWrapper>) field.get(trace);
		assertEquals(1, data.size());
		return data.values().iterator().next().cloneData();
	}

	// the sequence gives each sample the peak spectral amplitude in the 35-80 Hz band; the frequency attribute
	// is stored under the same (blank) name and so overwritten by the amplitude
	@Test
	void peakAmplitudeInTheBandIsHighOnlyForASignalInTheBand() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		for (double hertz : new double[] { 50, 10 })
		{
			float[] samples = new float[400];
			for (int i = 0; i < samples.length; i++)
				samples[i] = (float) Math.sin(2 * Math.PI * hertz * i / 1000.0);
			EnsembleTrace trace = ensemble.addTrace();
			trace.data().insertArray(samples, samples.length);
			trace.data().setSampleInterval(1.0F);
		}
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(new SpectrumAttributeWorker());
		Ensemble output = sequence.work(ensemble);

		float[] inBand = attribute(output.trace(0)), outOfBand = attribute(output.trace(1));
		assertEquals(400, inBand.length);
		// Sample 200 is mid-trace, and the unit-amplitude 50 Hz sine should give a peak near 1
		// there, while the 10 Hz trace must stay under 0.5.
		assertEquals(1.0, inBand[200], 0.25);
		assertTrue(outOfBand[200] < 0.5);
	}
}
