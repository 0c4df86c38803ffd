package com.BrasaLin.WaveEquation;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class WaveEquationFaultsTest
{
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
		assertNotEquals(1 + 0.1F * (4 + 4 + 12), unitSpacing, 1e-6);
		assertEquals(unitSpacing, higherOrderStep(50, 25000), 1e-4);
	}
}
