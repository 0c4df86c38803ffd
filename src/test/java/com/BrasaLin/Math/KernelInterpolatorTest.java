package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// Spatial interpolation: a value at a location from the samples around it, weighted by distance.
class KernelInterpolatorTest
{
	@Test
	void valuesFollowTheNearbySamples()
	{
		KernelInterpolator interpolator = new KernelInterpolator();
		interpolator.setKernelSize(10, 30);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++)
				interpolator.addSample(x * 10, y * 10, x < 10 ? 0.0 : 10.0, 1);
		assertEquals(0.0, interpolator.interpolate(20, 100), 0.5);
		assertEquals(10.0, interpolator.interpolate(170, 100), 0.5);
		double edge = interpolator.interpolate(95, 100);
		assertTrue(edge > 2 && edge < 8);
	}
}
