/*
 * Solves this * X = B by Gauss-Jordan elimination with partial pivoting, working on copies so
 * neither this matrix nor B changes; it expects a square matrix.
 */
package com.BrasaLin.Math;

// a dense rows x columns matrix; solve() finds X with this * X = B by Gaussian elimination
public class Matrix
{
	public final double[][] data;

	public Matrix(int rows, int columns)
	{
		data = new double[rows][columns];
	}

	public Matrix solve(Matrix b) throws Exception
	{
		int n = data.length, m = b.data[0].length;
		double[][] a = new double[n][];
		double[][] x = new double[n][];
		for (int i = 0; i < n; i++)
		{
			a[i] = data[i].clone();
			x[i] = b.data[i].clone();
		}
		for (int col = 0; col < n; col++)
		{
			int pivot = col;
			for (int row = col + 1; row < n; row++)
				if (Math.abs(a[row][col]) > Math.abs(a[pivot][col]))
					pivot = row;
			// The largest pivot left in the column is still near zero, so no unique solution
			// exists.
			if (Math.abs(a[pivot][col]) < 1e-300)
				throw new ArithmeticException("singular matrix");
			double[] swap = a[col]; a[col] = a[pivot]; a[pivot] = swap;
			swap = x[col]; x[col] = x[pivot]; x[pivot] = swap;
			// Rows above the pivot are cleared as well as rows below, leaving a diagonal, so each
			// unknown is just x over the diagonal value; for example, [[2]] with B [[4]] gives 2.
			for (int row = 0; row < n; row++)
			{
				if (row == col)
					continue;
				double factor = a[row][col] / a[col][col];
				for (int k = col; k < n; k++)
					a[row][k] -= factor * a[col][k];
				for (int k = 0; k < m; k++)
					x[row][k] -= factor * x[col][k];
			}
		}
		Matrix result = new Matrix(n, m);
		for (int i = 0; i < n; i++)
			for (int k = 0; k < m; k++)
				result.data[i][k] = x[i][k] / a[i][i];
		return result;
	}
}
