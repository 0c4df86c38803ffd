package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class TileGridFaults34Test
{
	// a surface whose every cell is a new one at the place asked
	static class Cells extends Surface
	{
		Cells() { super(null); }
		@Override public Cell valueAt(Coordinate position) { return fillCell(position, null); }
		@Override public Cell fillCell(Coordinate position, Cell previous) { return new Cell(position, 1, 1, 0f); }
	}

	static double centerX(Cell cell) { return (cell.getBounds().left + cell.getBounds().right) / 2; }

	// 2 rows x 4 columns of 100 x 100 over 400 x 200: a position finds the cell around it, also after the grid grows
	@Test
	void cellsFollowColumnsAcrossAndRowsDown() throws Exception
	{
		TileGrid grid = new TileGrid(new Cells(), 2, 4, new Bounds(null, 0, 200, 400, 0));
		assertEquals(350, centerX(grid.cellAt(new Coordinate(350, 50))), 1e-9);
		assertEquals(150, grid.cellAt(new Coordinate(350, 150)).getBounds().getY() + 0.5, 1e-9);

		grid.fillFrom(List.of(new Cell(new Coordinate(799.5, 50), 1, 1, 0f)).iterator());
		assertEquals(700, centerX(grid.cellAt(new Coordinate(750, 50))), 1e-9);
	}
}
