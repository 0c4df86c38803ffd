package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.EnsembleTrace;

import org.junit.jupiter.api.Test;

// One input trace at 100 (the blank header names make one entry for the source and receiver coordinates), on the
// fixture's project, with the default grid step and margin.
class GridProcessorFaults34Test extends Part002Fixture
{
	// the grid of 1 + 2b nodes a side is centred on the source
	@Test
	void gridCentredOnSource()
	{
		GridProcessor processor = new GridProcessor();
		int entry = processor.getInputEnsemble().dictionary().addEntry("", "", DataType.Double);
		EnsembleTrace trace = processor.getInputEnsemble().addTrace();
		trace.data().setSampleInterval(100);
		trace.data().insertArray(new float[] { 1, 2, 3 }, 3);
		trace.header().putDouble(entry, 100);

		processor.reconstruct();

		Grid3D grid = processor.getGrid();
		assertEquals(100, grid.originX() + grid.cellSize() * (grid.sizeX() - 1) / 2, 1e-9);
		assertEquals(100, grid.originY() + grid.cellSize() * (grid.sizeY() - 1) / 2, 1e-9);
	}
}
