package com.BrasaLin.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class PointTableLoadFaultsTest
{
	// a table whose degree is still 0 takes the coefficients of degree 0: its arrays are made for them
	@Test
	void coefficientsOfDegreeZeroLoadIntoAFreshTable() throws Exception
	{
		PointTable table = new PointTable(2);
		table.setId(0, 7);
		table.setId(1, 3);
		int[] ids = { 3, 7 };
		float[][] left = { { 1f }, { 2f } }, base = { { 10f }, { 20f } }, zero = { { 0f }, { 0f } };
		table.loadTable(0, ids, left, base, zero, zero, zero, zero);
		assertEquals(20f, table.getBaseValue(0, 0));
		assertEquals(10f, table.getBaseValue(0, 1));
		assertEquals(1f, table.getLeftValue(0, 1));
	}
}
