/*
 * Places a single spike on a trace whose receiver is 600 m from the shot, then runs the moveout
 * scan worker. The project subclass only builds an interpolator registry over the temporary folder
 * that holds one stack file, and registers itself as the model. The spike must end up at its
 * zero-offset time for the stack velocity.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Stack.InterpolatorRegistry;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MoveoutScanWorkerTest
{
	@TempDir
	Path folder;

	static class Project extends RefractionModel
	{
		Project(Path stacks)
		{
			interpolatorRegistry = new InterpolatorRegistry(stacks.toString());
			theModel = this;
		}
	}

	@Test
	void reflectionIsFlattenedWithTheStackVelocity() throws Exception
	{
		// The stack line's last value, 2000, is the velocity the flattening is checked against.
		Files.writeString(folder.resolve("V.stack"), "0 0 0 2000\n");
		new Project(folder);
		Ensemble ensemble = new Ensemble();
		String[][] keys = { { Tools_Ensemble.ShotTable, Tools_Ensemble.XColumn }, { Tools_Ensemble.ShotTable, Tools_Ensemble.YColumn },
				{ Tools_Ensemble.ReceiverTable, Tools_Ensemble.XColumn }, { Tools_Ensemble.ReceiverTable, Tools_Ensemble.YColumn } };
		double[] values = { 0, 0, 600, 0 };
		EnsembleTrace trace = ensemble.addTrace();
		for (int k = 0; k < keys.length; k++)
			trace.header().putDouble(ensemble.dictionary().addEntry(keys[k][0], keys[k][1], DataType.Double), values[k]);
		float[] samples = new float[256];
		// At 4 ms, sample 125 is 0.5 s; with x = 600 m and v = 2000 m/s, t0 = sqrt(0.25 - 0.09) =
		// 0.4 s, which is sample 100.
		samples[125] = 1;
		trace.data().insertArray(samples, 256);
		trace.data().setSampleInterval(4.0F);
		new MoveoutScanWorker().performWork(ensemble);
		float[] out = ensemble.trace(0).data().array();
		int peak = 0;
		// Index of the largest sample; on a tie the earlier index wins.
		for (int i = 1; i < out.length; i++)
			if (out[i] > out[peak])
				peak = i;
		assertEquals(100, peak);
	}
}
