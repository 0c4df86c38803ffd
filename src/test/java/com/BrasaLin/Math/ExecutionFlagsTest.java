/*
 * Checks that ExecutionFlags turns scattered input into a grid of bins over a Grid3D_Conversion.
 * Weighted points are averaged per bin, setLevel fills bins left empty from the filled ones, and
 * distance and time samples give each bin a slowness that interpolate spreads and clip bounds.
 */
package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.SoldeBex.Math.Grid3D_Conversion;

import org.junit.jupiter.api.Test;

class ExecutionFlagsTest
{
	// inlines 0..2 along x every 25, crosslines 0..3 along y every 25, bin (0, 0) at the origin
	static ExecutionFlags grid()
	{
		Grid3D_Conversion g = new Grid3D_Conversion(0, 0, 0, 0, 1, 1, 25, 25, 0);
		g.setBinCounts(3, 4);
		return new ExecutionFlags(g);
	}

	@Test
	void averagesPointsPerBinAndFillsGaps()
	{
		ExecutionFlags grid = grid();
		// Points (1, 2) and (-3, 5) both fall in bin (0, 0), so its value is the weighted mean (10
		// x 1 + 20 x 3) / 4 = 17.5; (50, 75) falls alone in bin (2, 3).
		grid.addPoint(1, 2, 10f, 1f);
		grid.addPoint(-3, 5, 20f, 3f);
		grid.addPoint(50, 75, 5f, 1f);
		grid.finish();
		assertEquals(17.5f, grid.valueAt(4, -4), 1e-5);
		assertEquals(5f, grid.getValues()[2][3], 1e-5);
		// Bin (1, 1) got no point, so until a fill level is set it reads NaN.
		assertTrue(Float.isNaN(grid.valueAt(25, 25)));
		grid.setLevel(2);
		// inverse squared distance: bin (0, 0) is 2 away squared, bin (2, 3) 5
		assertEquals((17.5 / 2 + 5.0 / 5) / (1.0 / 2 + 1.0 / 5), grid.valueAt(25, 25), 1e-4);
		assertEquals(17.5f, grid.valueAt(0, 0), 1e-5);
		// A position off the grid is expected to read bin (0, 0)'s value, as the origin does.
		assertEquals(17.5f, grid.valueAt(-100, -100), 1e-5);
	}

	@Test
	void takesTheRangeOfItsPointsWithoutOne()
	{
		// No bin counts are set, so the points give the extent: x 100 and 150 are inlines 4 and 6,
		// y 0 and 50 are crosslines 0 and 2, three of each.
		ExecutionFlags grid = new ExecutionFlags(new Grid3D_Conversion(0, 0, 0, 0, 1, 1, 25, 25, 0));
		grid.addPoint(100, 50, 1f, 1f);
		grid.addPoint(150, 0, 3f, 1f);
		grid.finish();
		assertEquals(4, grid.inlineMin());
		assertEquals(3, grid.numInline());
		assertEquals(3, grid.numCrossline());
		assertEquals(3f, grid.values()[2][0], 1e-5);
		assertEquals(150, grid.xAt(2, 0), 1e-9);
	}

	@Test
	void fitsSlownessFromDistanceAndTimeAndFillsBinsWithout()
	{
		ExecutionFlags grid = grid();
		// Both samples give time / distance = 0.5, read back as the value 1000 / 0.5 = 2000;
		// interpolate gives the empty bin (2, 3) that same slowness.
		grid.addSample(0, 0, 100f, 50f, 1f);
		grid.addSample(0, 0, 200f, 100f, 1f);
		grid.interpolate(0.5, true);
		assertEquals(0.5f, grid.slowness[0][0], 1e-6);
		assertEquals(2000f, grid.values()[0][0], 1e-3);
		assertEquals(0.5f, grid.slowness[2][3], 1e-6);
		// Bin (1, 1) holds 2000 too, so the upper bound 1500 caps it.
		grid.clip(0f, 1500f, com.SoldeBex.Shared.PolygonUsage.NotUsed, null);
		assertEquals(1500f, grid.values()[1][1], 1e-3);
	}
}
