/*
 * Checks that the square-root worker takes the root of each sample's size and keeps its sign,
 * reading the result from the worker's first output ensemble.
 */
package com.BrasaLin.Ensemble.Worker.Amplitude;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

class SquareRootWorkerTest
{
	@Test
	void squareRootKeepsTheSignOfEachSample() throws Exception
	{
		Ensemble ensemble = new Ensemble();
		// The four samples 4, -9, 0 and 2.25 should become 2, -3, 0 and 1.5.
		ensemble.addTrace().data().insertArray(new float[] { 4, -9, 0, 2.25F }, 4);
		SquareRootWorker worker = new SquareRootWorker();
		worker.performWork(ensemble);
		assertArrayEquals(new float[] { 2, -3, 0, 1.5F }, worker.output(0).trace(0).data().array(), 1e-6F);
	}
}
