/*
 * Holds a columns-by-rows float array with the origin and cell sizes that place it on a map;
 * negative counts give an empty array.
 */
package com.BrasaLin.Math;

// values on a regular map grid, indexed [column][row] from the origin
public class FloatGrid
{
	public final double originX, originY, cellX, cellY;
	protected final float[][] values;

	public FloatGrid(double originX, double originY, double cellX, double cellY, int columns, int rows)
	{
		this.originX = originX;
		this.originY = originY;
		this.cellX = cellX;
		this.cellY = cellY;
		values = new float[Math.max(0, columns)][Math.max(0, rows)];
	}

	public void fill(float value)
	{
		for (float[] column : values)
			java.util.Arrays.fill(column, value);
	}

	public float[][] getValues()
	{
		// Returns the array itself, so writes by callers change the grid.
		return values;
	}
}
