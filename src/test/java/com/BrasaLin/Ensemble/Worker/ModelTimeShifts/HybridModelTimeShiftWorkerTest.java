/*
 * Writes a delay-time file for project P1 into a temporary folder, builds a project on that folder
 * and points its hybrid model at P1. The hybrid model time-shift worker is then run over two
 * traces of shot 1, at receivers 2 and 3. Each trace's first sample must move earlier by its shot
 * delay plus its receiver delay.
 */
package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.RefractionModel;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HybridModelTimeShiftWorkerTest
{
	@TempDir
	Path folder;

	/**
	 * A bare project rooted at the given folder; it sets itself as theModel, the model the rest of
	 * the code reads.
	 */
	static class Project extends RefractionModel
	{
		Project(Path folder)
		{
			projectPath = folder + "/";
			theModel = this;
		}
	}

	@Test
	void tracesMoveEarlierByTheDelaysOfTheirShotAndReceiver() throws Exception
	{
		Files.createDirectories(folder.resolve("HybridGliDt/P1"));
		// Shot 1 has delay 10, and receivers 2 and 3 have delays 5 and 7.
		Files.writeString(folder.resolve("HybridGliDt/P1/DelayTimes.txt"), "S 1 10\nR 2 5\nR 3 7\n");
		new Project(folder).getHybridGliModel().setProject("P1", -9999.0);
		Ensemble ensemble = new Ensemble();
		int shot = ensemble.dictionary().addEntry(Tools_Ensemble.ShotTable, Tools_Ensemble.KeyColumn, DataType.Int);
		int receiver = ensemble.dictionary().addEntry(Tools_Ensemble.ReceiverTable, Tools_Ensemble.KeyColumn, DataType.Int);
		for (int r = 2; r <= 3; r++)
		{
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putInt(shot, 1);
			trace.header().putInt(receiver, r);
			trace.data().insertArray(new float[10], 10);
		}
		new HybridModelTimeShiftWorker().performWork(ensemble);
		// Shot 1's 10 plus receiver 2's 5 gives -15; with receiver 3's 7 it gives -17.
		assertEquals(-15.0F, ensemble.trace(0).data().getFirstSampleCoord_WithShifts(), 1e-6F);
		assertEquals(-17.0F, ensemble.trace(1).data().getFirstSampleCoord_WithShifts(), 1e-6F);
	}
}
