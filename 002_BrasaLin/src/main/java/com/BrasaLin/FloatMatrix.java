/*
 * Stores a rows by columns array of floats and returns new matrices for the product, transpose and
 * scaled sum, so these operations leave their operands unchanged; squaredNorm sums every element
 * squared.
 */
package com.BrasaLin;

// A dense matrix of floats (values[row][column]) with what the conjugate-gradient solver needs.
public class FloatMatrix
{
	public final int rows, columns;
	public final float[][] values;

	public FloatMatrix(int rows, int columns)
	{
		this.rows = rows;
		this.columns = columns;
		values = new float[rows][columns];
	}

	public static FloatMatrix copy(FloatMatrix m)
	{
		FloatMatrix copy = new FloatMatrix(m.rows, m.columns);
		for (int r = 0; r < m.rows; r++)
			System.arraycopy(m.values[r], 0, copy.values[r], 0, m.columns);
		return copy;
	}

	/**
	 * Needs this.columns to equal m.rows; the result has this matrix's rows and m's columns, so a
	 * 2 by 3 times a 3 by 4 gives a 2 by 4.
	 */
	public FloatMatrix multiply(FloatMatrix m)
	{
		FloatMatrix product = new FloatMatrix(rows, m.columns);
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < m.columns; c++)
			{
				float sum = 0;
				for (int k = 0; k < columns; k++)
					sum += values[r][k] * m.values[k][c];
				product.values[r][c] = sum;
			}
		return product;
	}

	public FloatMatrix transpose()
	{
		FloatMatrix t = new FloatMatrix(columns, rows);
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++)
				t.values[c][r] = values[r][c];
		return t;
	}

	/**
	 * For [[1, 2], [3, 4]] this gives 1 + 4 + 9 + 16 = 30, accumulated in float.
	 */
	public float squaredNorm()
	{
		float sum = 0;
		for (float[] row : values)
			for (float v : row)
				sum += v * v;
		return sum;
	}

	// this + factor * m
	public FloatMatrix addScaled(FloatMatrix m, float factor)
	{
		FloatMatrix result = copy(this);
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++)
				result.values[r][c] += factor * m.values[r][c];
		return result;
	}

	public FloatMatrix subtractScaled(FloatMatrix m, float factor)
	{
		return addScaled(m, -factor);
	}
}
