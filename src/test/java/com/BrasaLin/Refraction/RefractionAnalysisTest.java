/*
 * Checks that picks set the velocity of the selected cell, that a pick made on a reduced display
 * is stored at its full time, and that the model time is still available after writing to and
 * reading back from a table.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Table_Memory;
import org.junit.jupiter.api.Test;

class RefractionAnalysisTest
{
	@Test
	void picksGiveTheBranchAndTheModelTimeSurvivesTheTable()
	{
		RefractionAnalysis analysis = new RefractionAnalysis();
		analysis.selectNear(100, 200, 10);
		// Between 200 and 400 the time rises 100 ms over 200 m, which gives 2000 m/s; at 300 the
		// time is 110 + 50 = 160 ms.
		analysis.setPicks(3, new double[] { 100, 200, 400 }, new double[] { 60, 110, 210 });
		analysis.update();
		assertEquals(2000, analysis.selectedCell.velocity, 1e-6);
		assertEquals(160, analysis.getTime(100, 200, 300f, true), 1e-3);
		// a pick on a gather shown reduced by 2000 m/s lands at its full time
		analysis.applyLinearShift = true;
		// At offset 600 and 2000 m/s, the reduced pick of 10 ms becomes 10 + 300 = 310 ms.
		analysis.setPick(600, 10, true);
		analysis.update();
		assertEquals(310, analysis.selectedCell.values[3], 1e-6);

		Table_Memory table = new Table_Memory();
		analysis.writeTo(table);
		RefractionAnalysis copy = new RefractionAnalysis();
		copy.attach(table);
		assertEquals(1, copy.cells.size());
		assertEquals(160, copy.getTime(500, 200, 300f, false), 1e-3);
	}
}
