package com.BrasaLin;

// A map surface given by a grid: its extent, and cells of its value; a cell takes the previous one's place
// where the value is the same.
public class Surface
{
	protected final DrawableItem grid;

	public Surface(DrawableItem grid)
	{
		this.grid = grid;
	}

	public Bounds getBounds()
	{
		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < grid.numInline(); i++)
			for (int j = 0; j < grid.numCrossline(); j++)
			{
				minX = Math.min(minX, grid.getX(i, j));
				maxX = Math.max(maxX, grid.getX(i, j));
				minY = Math.min(minY, grid.getY(i, j));
				maxY = Math.max(maxY, grid.getY(i, j));
			}
		return minX <= maxX ? new Bounds(null, minX, maxY, maxX, minY) : new Bounds();
	}

	public Cell valueAt(Coordinate position)
	{
		return new Cell(position, grid.inlineBinSize(), grid.crosslineBinSize(), grid.valueAt(position.getX(), position.getY()));
	}

	public Cell fillCell(Coordinate position, Cell previous)
	{
		float value = grid.valueAt(position.getX(), position.getY());
		return previous != null && previous.value == value ? previous : new Cell(position, grid.inlineBinSize(), grid.crosslineBinSize(), value);
	}
}
