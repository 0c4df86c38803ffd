/*
 * Uses the sweep worker as an ensemble source once its editor is built: prepareSource must
 * succeed, and the first ensemble from nextEnsemble must hold traces with a nonzero sample.
 */
package com.BrasaLin.Ensemble.Worker.Synthetic;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class SweepEnsembleWorkerTest
{
	@Test
	void sourceDeliversSyntheticEnsemblesWithSamples() throws Exception
	{
		SweepEnsembleWorker worker = new SweepEnsembleWorker();
		worker.editorWidget();
		assertTrue(worker.isEnsembleSource());
		assertTrue(worker.prepareSource());
		assertTrue(worker.hasMoreEnsembles());
		Ensemble ensemble = worker.nextEnsemble();
		assertTrue(ensemble.traceCount() > 0);
		assertTrue(ensemble.trace(0).data().absoluteMax() > 0);
	}
}
