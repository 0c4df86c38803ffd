/*
 * Writes three 50-sample traces to a SEG-Y file, then runs a processing sequence through
 * SequenceAction and checks the trace count and peak amplitude that a probe stage sees. The
 * sequence is the file's import worker, then an amplitude stage with a clip setting, then the
 * probe. A second case runs a sequence with no import worker and expects it to fail.
 */
package com.BrasaLin.Action.Sequence;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Ensemble.Worker.Amplitude.AmplitudeStageC;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.TraceStage;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SequenceActionTest
{
	@TempDir
	Path folder;

	@Test
	void sequenceClipsTheTracesReadFromASegyFile() throws Exception
	{
		Ensemble written = new Ensemble();
		float[] samples = new float[50];
		for (int n = 0; n < samples.length; n++)
			samples[n] = n - 25;
		for (int t = 0; t < 3; t++)
		{
			EnsembleTrace trace = written.addTrace();
			trace.data().insertArray(samples, samples.length);
			trace.data().setSampleInterval(4f);
		}
		Segy_Exporter exporter = new Segy_Exporter();
		exporter.fileName = folder.resolve("line.sgy").toString();
		exporter.numSamples = samples.length;
		exporter.sampleInterval = 4f;
		// The file is prepared before the ensemble is appended, and its sample count and interval
		// match the traces.
		exporter.prepareFile();
		exporter.appendEnsemble(written, false);

		SegyImportWorker source = new SegyImportWorker();
		source.addString(exporter.fileName);
		AmplitudeStageC clip = new AmplitudeStageC();
		clip.parameterTree().double_put(AmplitudeStageC.ClipKey, 40.0);
		// Slot 0 counts traces and slot 1 keeps the largest absolute sample; the array lets the
		// anonymous stage update both.
		float[] seen = new float[2];
		TraceStage probe = new TraceStage()
		{
			protected void process(Ensemble input)
			{
				for (int t = 0; t < input.traceCount(); t++, seen[0]++)
					seen[1] = Math.max(seen[1], input.trace(t).data().absoluteMax());
			}
		};
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(source);
		sequence.add(clip);
		sequence.add(probe);

		SequenceAction action = new SequenceAction();
		action.workerSequence = sequence;
		assertTrue(action.execute(new ActionStatus()));
		assertEquals(3, seen[0], 0);
		// The expected peak of 10 is 40 percent of the input peak of 25, with the clip value of 40
		// set above.
		assertEquals(10f, seen[1], 1e-3f);
	}

	@Test
	void sequenceWithoutASourceFails()
	{
		SequenceAction action = new SequenceAction();
		action.workerSequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		action.workerSequence.add(new AmplitudeStageC());
		// With no source the sequence cannot run, so execute returns false and sets the failed
		// flag.
		assertFalse(action.execute(new ActionStatus()));
		assertTrue(action.failed);
	}
}
