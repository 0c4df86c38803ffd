/*
 * Checks that a worker sequence runs its enabled workers in the order they were added, hands each
 * output on as the next input, and skips a disabled worker. AddWorker adds a constant to every
 * sample in place, while ScaleWorker multiplies a clone by ten. The order of the workers therefore
 * shows in the resulting numbers, and any change to the input shows which worker edited it. A
 * worker that throws is expected to pass its own input on.
 */
package com.SoldeBex.Ensemble;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;

import org.junit.jupiter.api.Test;

class EnsembleWorkerSequenceTest
{
	// adds a constant to every sample; the order of the two workers shows in the result
	static class AddWorker extends EnsembleWorker_Base
	{
		final float amount;
		/**
		 * Holds the ensemble from the last run of work. It stays null until work runs, which is
		 * what outputValid checks.
		 */
		Ensemble result;

		AddWorker(float amount) { this.amount = amount; }

		public String uniqueID() { return "add" + amount; }

		protected void work(Ensemble ensemble)
		{
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				// Each trace's samples are cloned, changed and written back with insertArray, so
				// the ensemble passed in is itself changed.
				float[] values = ensemble.trace(t).data().cloneData();
				for (int n = 0; n < values.length; n++)
					values[n] += amount;
				ensemble.trace(t).data().insertArray(values, values.length);
			}
			result = ensemble;
		}

		public int outputCount() { return 1; }
		public boolean outputValid(int index) { return index == 0 && result != null; }
		public Ensemble output(int index) { return result; }
	}

	static class ScaleWorker extends AddWorker
	{
		ScaleWorker() { super(0); }

		protected void work(Ensemble ensemble)
		{
			// ScaleWorker changes only a clone, so its input stays as AddWorker(1) left it.
			Ensemble copy = ensemble.clone();
			for (int t = 0; t < copy.traceCount(); t++)
			{
				float[] values = copy.trace(t).data().cloneData();
				for (int n = 0; n < values.length; n++)
					values[n] *= 10;
				copy.trace(t).data().insertArray(values, values.length);
			}
			result = copy;
		}
	}

	@Test
	void sequenceRunsEnabledWorkersInOrder()
	{
		Ensemble input = new Ensemble();
		input.addTrace().data().insertArray(new float[] { 1, 2 }, 2);
		input.addTrace().data().insertArray(new float[] { 0, -1 }, 2);

		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		AddWorker skipped = new AddWorker(100);
		skipped.enabled = false;
		sequence.add(new AddWorker(1));
		sequence.add(skipped);
		ScaleWorker scale = new ScaleWorker();
		sequence.add(scale);

		// Trace 0 goes from 1, 2 to 2, 3 after adding 1; the disabled worker adds nothing, and
		// scaling by ten gives 20, 30. Trace 1 goes from 0, -1 to 1, 0, then to 10, 0.
		Ensemble output = sequence.work(input);

		assertSame(scale.output(0), output);
		assertArrayEquals(new float[] { 20, 30 }, output.trace(0).data().cloneData());
		assertArrayEquals(new float[] { 10, 0 }, output.trace(1).data().cloneData());
		// The input shows only the added 1, because the first worker edits in place and the
		// scaling works on a copy.
		assertArrayEquals(new float[] { 2, 3 }, input.trace(0).data().cloneData());
	}

	@Test
	void failedWorkerPassesItsInputOn()
	{
		Ensemble input = new Ensemble();
		input.addTrace().data().insertArray(new float[] { 1 }, 1);
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Interactive);
		sequence.add(new AddWorker(1)
		{
			protected void work(Ensemble ensemble)
			{
				throw new IllegalStateException("broken");
			}
		});
		sequence.add(new AddWorker(2));

		Ensemble output = sequence.work(input);

		// The failing worker's input goes on to AddWorker(2), which adds 2 in place: 1 becomes 3,
		// and the output is the input object itself.
		assertArrayEquals(new float[] { 3 }, output.trace(0).data().cloneData());
		assertSame(input, output);
	}
}
