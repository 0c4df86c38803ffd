/*
 * Keeps the true wavefield in pressure between calls, so the gradient shown in WAVEFIELD never
 * feeds the next step: each call restores it, steps, then saves a copy and overwrites WAVEFIELD
 * with the gradient size.
 */
package com.BrasaLin.WaveEquation;

// The acoustic time stepping of SmoothingSolver; with mode 1 the WAVEFIELD property shows the size of the
// wavefield's spatial gradient (per distance unit) after each step instead of the wavefield itself
public class GradientSolver extends SmoothingSolver
{
	protected float[][][] pressure;

	public void step(VolumeGrid model, double dt, int mode)
	{
		float[][][] field = model.getPropertyVolume(VolumeGrid.WAVEFIELD);
		// Puts back the wavefield that a mode 1 call saved, before stepping.
		if (pressure != null)
			for (int i = 0; i < field.length; i++)
				for (int j = 0; j < field[i].length; j++)
					field[i][j] = pressure[i][j].clone();
		step(model, dt);
		if (mode != 1)
		{
			pressure = null;
			return;
		}
		pressure = new float[field.length][][];
		double h = model.getSpacing();
		float[][][] gradient = new float[field.length][field[0].length][field[0][0].length];
		for (int i = 0; i < field.length; i++)
		{
			pressure[i] = new float[field[i].length][];
			for (int j = 0; j < field[i].length; j++)
			{
				pressure[i][j] = field[i][j].clone();
				for (int k = 0; k < field[i][j].length; k++)
				{
					// Central differences, one-sided at the edges; span divides by the index
					// distance actually used.
					double gx = (field[Math.min(i + 1, field.length - 1)][j][k] - field[Math.max(i - 1, 0)][j][k]) / (span(i, field.length) * h);
					double gy = (field[i][Math.min(j + 1, field[i].length - 1)][k] - field[i][Math.max(j - 1, 0)][k]) / (span(j, field[i].length) * h);
					double gz = (field[i][j][Math.min(k + 1, field[i][j].length - 1)] - field[i][j][Math.max(k - 1, 0)]) / (span(k, field[i][j].length) * h);
					gradient[i][j][k] = (float) Math.sqrt(gx * gx + gy * gy + gz * gz);
				}
			}
		}
		for (int i = 0; i < field.length; i++)
			field[i] = gradient[i];
	}

	/**
	 * Index distance between the neighbours clamped to 0..n-1: 2 inside, 1 at an edge (e.g. i=0,
	 * n=5 gives 1 - 0 = 1), and never below 1.
	 */
	private static int span(int i, int n)
	{
		return Math.max(Math.min(i + 1, n - 1) - Math.max(i - 1, 0), 1);
	}
}
