package com.BrasaLin.Math;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// The calibration's plane fit: z = A x + B y + c by least squares over the rows.
class PlaneFitTest
{
	@Test
	void fitRecoversThePlaneOfTheRows() throws Exception
	{
		PlaneFit fit = new PlaneFit();
		for (int x = 0; x < 4; x++)
			for (int y = 0; y < 3; y++)
				fit.addRow(x * 10, y * 10, 2.0 * x * 10 - 0.5 * y * 10 + 7 + (((x + y) % 2) == 0 ? 0.1 : -0.1));
		fit.fit();
		assertEquals(2.0, fit.coefX, 0.01);
		assertEquals(-0.5, fit.coefY, 0.01);
		assertEquals(7.0, fit.intercept, 0.1);
		assertEquals(0.1, fit.meanAbsoluteResidual(), 0.02);
	}

	@Test
	void fewerThanThreeRowsAreRefused()
	{
		PlaneFit fit = new PlaneFit();
		fit.addRow(0, 0, 1);
		fit.addRow(1, 0, 2);
		assertThrows(Exception.class, fit::fit);
	}
}
