/*
 * Filters a 10 Hz and a 250 Hz sine, each 1024 samples at 1 ms, in place with the band filter
 * worker, then compares the RMS of each over the middle of the trace.
 */
package com.BrasaLin.Ensemble.Worker.Filter;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class BandFilterWorkerTest
{
	static float[] sine(double hertz)
	{
		float[] s = new float[1024];
		for (int i = 0; i < s.length; i++)
			s[i] = (float) Math.sin(2 * Math.PI * hertz * i / 1000.0);
		return s;
	}

	static double rms(float[] s)
	{
		double sum = 0;
		// Only samples 200 to 823 count, 624 of them, so both ends are left out; a whole unit sine
		// gives about 0.707.
		for (int i = 200; i < 824; i++)
			sum += s[i] * s[i];
		return Math.sqrt(sum / 624);
	}

	@Test
	void lowFrequenciesPassAndHighOnesAreCut() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		for (double hertz : new double[] { 10, 250 })
		{
			ensemble.addTrace().data().insertArray(sine(hertz), 1024);
			ensemble.trace(ensemble.traceCount() - 1).data().setSampleInterval(1.0F);
		}
		new BandFilterWorker().performWork(ensemble);
		assertTrue(rms(ensemble.trace(0).data().array()) > 0.6);
		assertTrue(rms(ensemble.trace(1).data().array()) < 0.05);
	}
}
