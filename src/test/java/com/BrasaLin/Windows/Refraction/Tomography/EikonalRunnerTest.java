/*
 * Runs the eikonal solver on a small grid of uniform 2000 m/s velocity and checks the
 * first-arrival times, with the last flag off and then on.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.Tomography.TomographyModel;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class EikonalRunnerTest
{
	// the tomography menu's eikonal run: first-arrival times (ms) through a uniform 2000 m/s model
	@Test
	void timesGrowWithDistanceAtTheModelVelocity()
	{
		// The grid is 21 cells wide, so index 1 * 21 is the first cell of row 1 and 1 * 21 + 20
		// its last; the solver returns its times in the velocity array.
		TomographyModel model = new TomographyModel(0, 0, 0, 10, 21, 3, 5);
		Arrays.fill(model.velocity, 2000f);
		TomographyModel times = EikonalRunner.solve(model, 0, 10, false);
		assertEquals(0, times.velocity[1 * 21], 1e-6);
		double along = times.velocity[1 * 21 + 20];
		assertEquals(100.0, along, 1.0);
		TomographyModel plane = EikonalRunner.solve(model, 0, 10, true);
		assertTrue(Float.isNaN(plane.velocity[0]));
		assertEquals(along, plane.velocity[1 * 21 + 20], 1.0);
	}
}
