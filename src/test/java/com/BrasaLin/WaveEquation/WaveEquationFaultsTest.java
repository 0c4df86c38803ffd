/*
 * Checks three parts of the wave-equation code. The higher-order field update must depend only on
 * the time step divided by the grid spacing. A tomography run must centre its grid on the source.
 * A run of model type 1 must model a wave that reaches the receiver. The Project subclass installs
 * itself and a statics table as the shared refraction model, so the tomography helper builds it
 * before creating the WaveTomography that reads it.
 */
package com.BrasaLin.WaveEquation;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.VNS.TomographyStaticsData;

import org.junit.jupiter.api.Test;

class WaveEquationFaultsTest
{
	static class Project extends RefractionModel
	{
		Project(TomographyStaticsData statics)
		{
			theModel = this;
			tomographyData = statics;
		}
	}

	// one step of the higher-order update on a 5 x 5 x 5 grid of that spacing, with the time step in ms; the centre value
	static float higherOrderStep(double spacing, double timeStepMs)
	{
		Geometry grid = new Geometry();
		grid.setDimensions(5, 5, 5);
		grid.setSpacing(spacing);
		WaveSolver solver = new WaveSolver();
		solver.injectSource(grid, 0, 0, 0, timeStepMs);
		solver.initWeights(grid, 0, 0.5);
		float[][][] field = grid.getField("");
		for (int i = 0; i < 5; i++)
			for (int j = 0; j < 5; j++)
				for (int k = 0; k < 5; k++)
					field[i][j][k] = 1 + 0.1F * (i * i + 2 * j + 3 * k * k);
		solver.updateFieldHighOrder(grid);
		return field[2][2][2];
	}

	@Test
	void higherOrderUpdateDependsOnTheTimeStepOverTheSpacing()
	{
		float unitSpacing = higherOrderStep(1, 500);
		// Before the update the centre holds 1 + 0.1 * (4 + 4 + 12) = 3.0, so the step must move
		// it away from that value.
		assertNotEquals(1 + 0.1F * (4 + 4 + 12), unitSpacing, 1e-6);
		// Both 500 / 1 and 25000 / 50 give 500, so matching results show that only the ratio
		// matters.
		assertEquals(unitSpacing, higherOrderStep(50, 25000), 1e-4);
	}

	// a run over one trace whose headers (all of one blank name) hold 10: source and receiver at 10, 10, 10
	static WaveTomography tomography(int modelType)
	{
		TomographyStaticsData statics = new TomographyStaticsData(2, 2, 0, 0, 1000, 0, new float[] { 0, 50 });
		for (int x = 0; x < 2; x++)
			for (int y = 0; y < 2; y++)
				statics.setCell(x, y, 100, new float[] { 1500, 3000 });
		new Project(statics);
		WaveTomography tomography = new WaveTomography();
		tomography.padding = 2;
		tomography.thresholdTime = 100;
		tomography.cellSize = 50;
		tomography.windowLength = 8;
		int header = tomography.getInputEnsemble().dictionary().addEntry("", "", DataType.Double);
		EnsembleTrace trace = tomography.getInputEnsemble().addTrace();
		trace.header().putDouble(header, 10.0);
		trace.data().insertArray(new float[2], 2);
		trace.data().setSampleInterval(4.0F);
		tomography.modelType = modelType;
		tomography.runTomography();
		return tomography;
	}

	@Test
	void tomographyGridIsCentredOnTheSource()
	{
		WaveTomography tomography = tomography(0);
		Geometry grid = tomography.getGeometry();
		int halfCell = (grid.getSizeX() - 1) / 2;
		// The origin plus half the cells times the cell size must land on 10. If the size were 5,
		// that is 2 * 50 = 100, which puts the origin at -90.
		assertEquals(10.0, grid.originX() + halfCell * tomography.cellSize, 1e-9);
		assertEquals(10.0, grid.originY() + halfCell * tomography.cellSize, 1e-9);
	}

	@Test
	void tomographyModelsTheWaveToTheReceiver()
	{
		WaveTomography tomography = tomography(1);
		// The single input trace yields two output traces, and the modelled wave must leave energy
		// in the second one.
		assertEquals(2, tomography.getOutputEnsemble().traceCount());
		assertTrue(tomography.getOutputEnsemble().trace(1).data().absoluteMax() > 0);
	}
}
