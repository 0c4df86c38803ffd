/*
 * Ten traces keyed 0 to 9 go through the Nth-trace selector with 3 under a blank key. Keeping
 * every third trace leaves keys 0, 3, 6 and 9: four traces, read from output 0.
 */
package com.BrasaLin.Ensemble.Worker.Selectors;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class NthTraceSelectorTest
{
	@Test
	void keepsEveryNthTrace() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		for (int i = 0; i < 10; i++)
			ensemble.addTrace().key = i;
		NthTraceSelector worker = new NthTraceSelector();
		worker.parameterTree().int_put("", 3);
		worker.performWork(ensemble);
		Ensemble kept = worker.output(0);
		assertEquals(4, kept.traceCount());
		assertEquals(9, kept.trace(3).key);
	}
}
