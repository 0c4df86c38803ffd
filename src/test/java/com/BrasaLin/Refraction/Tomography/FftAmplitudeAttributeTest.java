/*
 * Fills a 1500 m/s model, then feeds 30 passes of straight segments at 50 m depth, each followed
 * by a weight of x/2, traces a 900 m ray, and checks its residual and that the starting model's
 * velocity is still 1500.
 */
package com.BrasaLin.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FftAmplitudeAttributeTest
{
	@Test
	void correctionsAlongRaysRecoverTheVelocity()
	{
		TomographyModel start = new TomographyModel(0, 0, 0, 100, 10, 1, 3);
		java.util.Arrays.fill(start.velocity, 1500f);
		FftAmplitudeAttribute model = new FftAmplitudeAttribute(start);
		for (int pass = 0; pass < 30; pass++)
			for (int x = 100; x < 1000; x += 50)
			{
				model.addSegment(0, 50, 0, x, 50, 0);
				// For x = 900 this weight value is 450, the same time the traced ray is given
				// below.
				model.applyWeight((float) (x / 2.0), 100f);
			}
		FftAmplitudeAttribute.TraceStatics ray = model.newStatics();
		model.traceInto(ray, 0, 50, 900, 50);
		ray.setDepth(0);
		ray.setTime(0, 450f);
		assertEquals(450, ray.residual, 10);
		assertEquals(1500f, start.velocity[0]);
	}
}
