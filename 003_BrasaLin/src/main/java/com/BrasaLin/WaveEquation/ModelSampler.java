package com.BrasaLin.WaveEquation;

// The acoustic time stepping of SmoothingSolver with a fourth-order Laplacian, for coarser grids
public class ModelSampler extends SmoothingSolver
{
	@Override
	protected int reach() { return 2; }

	@Override
	protected double laplacian(float[][][] p, int i, int j, int k)
	{
		double sum = -3 * 2.5 * p[i][j][k];
		for (int d = 1; d <= 2; d++)
		{
			double w = d == 1 ? 4.0 / 3.0 : -1.0 / 12.0;
			sum += w * (p[i + d][j][k] + p[i - d][j][k] + p[i][j + d][k] + p[i][j - d][k] + p[i][j][k + d] + p[i][j][k - d]);
		}
		return sum;
	}
}
