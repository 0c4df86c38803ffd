package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Refraction.ColumnLogger;

// Fits a bin grid to the shots and receivers of the project again; clearRange forgets the previous extent first.
public class GridRecompute
{
	public GridRecompute(Grid3D_Conversion grid, boolean clearRange)
	{
		if (clearRange)
			grid.computeInternals(true);
		ColumnLogger.prepareGrid(grid);
		grid.computeInternals(false);
	}
}
