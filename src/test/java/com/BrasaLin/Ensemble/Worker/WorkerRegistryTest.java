/*
 * Finds the registry's AmplitudeStageC within its group and clones it with its parameter tree. It
 * sets the clip value to 40 on the clone and runs the clone alone in a processing sequence over a
 * ramp. The registry must know that class and must not know an unrelated one.
 */
package com.BrasaLin.Ensemble.Worker;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeStageC;

import org.junit.jupiter.api.Test;

// A sequence is built from the registry's workers and run over an ensemble.
class WorkerRegistryTest
{
	@Test
	void sequenceOfRegisteredWorkersRunsOverAnEnsemble() throws Exception
	{
		WorkerRegistry registry = WorkerRegistry.getInstance();
		assertTrue(registry.hasWorkerClass(AmplitudeStageC.class.getName()));
		assertFalse(registry.hasWorkerClass(String.class.getName()));
		EnsembleWorker_Base registered = null;
		// The list is chosen by the group name of a new instance; the last match wins, and with no
		// match registered stays null and the clone call throws.
		for (EnsembleWorker_Base worker : registry.getWorkersByName(new AmplitudeStageC().groupName))
			if (worker instanceof AmplitudeStageC)
				registered = worker;
		EnsembleWorker_Base clip = registered.cloneWithParameterTree();
		assertNotSame(registered, clip);
		clip.parameterTree().double_put(AmplitudeStageC.ClipKey, 40.0);

		Ensemble ensemble = new Ensemble();
		float[] samples = new float[50];
		for (int n = 0; n < samples.length; n++)
			samples[n] = n - 25;
		ensemble.addTrace().data().insertArray(samples, samples.length);
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(clip);
		assertEquals(10f, sequence.work(ensemble).trace(0).data().absoluteMax(), 1e-3f);
	}
}
