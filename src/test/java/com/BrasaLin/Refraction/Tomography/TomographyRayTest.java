package com.BrasaLin.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class TomographyRayTest
{
	// 10 levels of 10 m: 1000 m/s above 50 m depth, 4000 m/s below
	TomographyModel layered()
	{
		TomographyModel model = new TomographyModel(0, 0, 0, 10, 200, 1, 10);
		for (int iz = 0; iz < 10; iz++)
			for (int ix = 0; ix < 200; ix++)
				model.velocity[ix + 200 * iz] = iz < 5 ? 1000 : 4000;
		return model;
	}

	@Test
	void shortOffsetsTravelDirectlyLongOnesAlongTheFastLayer()
	{
		TomographyModel model = layered();
		model.computeTravelTime(5, 5, 0, 105, 5, 0);
		assertEquals(100.0, model.travelTime, 1e-6);

		TomographyRay ray = model.createRay();
		model.setupRay(ray, 5, 5, 1805, 5);
		ray.setSourceElevation(0);
		ray.setReceiverElevation(0, 10);
		// down and up 50 m at 1000 m/s and 5 m at 4000 m/s, 1800 m at 4000 m/s, plus the 10 ms shift; the direct ray takes 1800 ms
		assertEquals(2 * 51.25 + 450 + 10, ray.travelTime, 1e-3);
	}
}
