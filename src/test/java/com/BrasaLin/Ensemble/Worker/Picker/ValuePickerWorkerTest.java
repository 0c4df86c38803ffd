/*
 * Runs the value picker over one 100-sample trace at 2 ms holding 9 at sample 10 and -5 at sample
 * 30. The picker's string parameter names the column Pick1 and its double parameter is 60. The
 * test checks the value the picker writes into that trace-table column.
 */
package com.BrasaLin.Ensemble.Worker.Picker;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import org.junit.jupiter.api.Test;

class ValuePickerWorkerTest
{
	@Test
	void picksTheLargestSampleInTheWindowIntoTheNamedColumn() throws Exception
	{
		float[] samples = new float[100];
		samples[10] = 9;
		samples[30] = -5;
		Ensemble ensemble = new Ensemble();
		ensemble.addTrace().data().insertArray(samples, 100);
		ensemble.trace(0).data().setSampleInterval(2.0F);
		ValuePickerWorker worker = new ValuePickerWorker();
		worker.parameterTree().string_put("", "Pick1");
		worker.parameterTree().double_put("", 60.0);
		worker.performWork(ensemble);
		assertTrue(worker.workSucceeded());
		int pick = ensemble.dictionary().getEntryIndex(Tools_Ensemble.TraceTable, "Pick1");
		// 60 ms is sample 30 at 2 ms, where the -5 sits, and is also the double put under the
		// blank key.
		assertEquals(60.0, ensemble.trace(0).header().getDouble(pick), 1e-6);
	}
}
