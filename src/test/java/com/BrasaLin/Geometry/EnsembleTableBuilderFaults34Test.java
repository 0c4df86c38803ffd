package com.BrasaLin.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

// An ensemble of three traces with header keys 7, 9 and 7 added to an empty table, as the SEG-Y import does.
class EnsembleTableBuilderFaults34Test
{
	// each new row gets the next running parent number, and a trace of a known key the parent of its row
	@Test
	void newRowsGetRunningParentNumbers()
	{
		Table_Memory table = new Table_Memory();
		EnsembleTableBuilder builder = new EnsembleTableBuilder(table, true);
		builder.forceAll = true;
		Ensemble ensemble = new Ensemble();
		int entry = ensemble.dictionary().addEntry("", "", DataType.Int);
		for (int key : new int[] { 7, 9, 7 })
			ensemble.addTrace().header().putInt(entry, key);

		builder.populateFromEnsemble(ensemble);

		assertEquals(2, table.row_count());
		assertEquals(1000, table.getInt(0, builder.parentColumn));
		assertEquals(1001, table.getInt(1, builder.parentColumn));
		assertEquals(1000, ensemble.trace(2).header().getInt(entry));
	}
}
