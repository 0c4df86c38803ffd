/*
 * Stores a dense rows-by-columns grid and builds new matrices from it. Copy, product, transpose
 * and the scaled sums each allocate a fresh result and leave their inputs unchanged, so calls can
 * be chained.
 */
package com.BrasaLin;

// A dense matrix of doubles (values[row][column]) with what the conjugate-gradient solver needs.
public class Matrix
{
	public final int rows, columns;
	public final double[][] values;

	public Matrix(int rows, int columns)
	{
		this.rows = rows;
		this.columns = columns;
		values = new double[rows][columns];
	}

	public static Matrix copy(Matrix m)
	{
		Matrix copy = new Matrix(m.rows, m.columns);
		for (int r = 0; r < m.rows; r++)
			System.arraycopy(m.values[r], 0, copy.values[r], 0, m.columns);
		return copy;
	}

	public Matrix multiply(Matrix m)
	{
		// The product is rows by m.columns and the inner loop runs over this matrix's columns, so
		// m.rows must equal columns: with fewer rows in m the loop throws, and with more the extra
		// rows are ignored.
		Matrix product = new Matrix(rows, m.columns);
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < m.columns; c++)
			{
				double sum = 0;
				for (int k = 0; k < columns; k++)
					sum += values[r][k] * m.values[k][c];
				product.values[r][c] = sum;
			}
		return product;
	}

	public Matrix transpose()
	{
		Matrix t = new Matrix(columns, rows);
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++)
				t.values[c][r] = values[r][c];
		return t;
	}

	/**
	 * Sum of the squares of every entry, e.g. [[1,2],[3,4]] gives 1+4+9+16 = 30.
	 */
	public double squaredNorm()
	{
		double sum = 0;
		for (double[] row : values)
			for (double v : row)
				sum += v * v;
		return sum;
	}

	// this + factor * m
	public Matrix addScaled(Matrix m, double factor)
	{
		// Copying first keeps this matrix unchanged; m needs at least this matrix's rows and
		// columns.
		Matrix result = copy(this);
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++)
				result.values[r][c] += factor * m.values[r][c];
		return result;
	}

	public Matrix subtractScaled(Matrix m, double factor)
	{
		return addScaled(m, -factor);
	}
}
