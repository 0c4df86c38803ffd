package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Ensemble.Ensemble;

import org.junit.jupiter.api.Test;

// An ensemble of three traces with header keys 7, 9 and 7 appended to an empty table.
class EnsembleTableBuilderFaults34Test
{
	// each new row gets the next running record number, and a trace of a known key the record of its row
	@Test
	void newRowsGetRunningRecordNumbers()
	{
		Table_Memory table = new Table_Memory();
		EnsembleTableBuilder builder = new EnsembleTableBuilder(table, true);
		builder.strictMode = true;
		Ensemble ensemble = new Ensemble();
		int entry = ensemble.dictionary().addEntry("", "", DataType.Int);
		for (int key : new int[] { 7, 9, 7 })
			ensemble.addTrace().header().putInt(entry, key);

		builder.appendEnsemble(ensemble);

		assertEquals(2, table.row_count());
		assertEquals(1000, table.getInt(0, builder.indexColumn));
		assertEquals(1001, table.getInt(1, builder.indexColumn));
		assertEquals(1000, ensemble.trace(2).header().getInt(entry));
	}
}
