/*
 * Runs a travel-time inverter end to end through an action worker on one zero-filled trace, then
 * checks that it produced two output traces with energy in the second and built a model grid
 * centred on the source. The Project subclass must be built first, since the inverter reads the
 * slowness field from the shared refraction model it installs. The range finder spans 0 to 100 on
 * both axes, around the source point at 10, 10, 10.
 */
package com.BrasaLin.WaveEquation;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.VNS.SlownessField;

import org.junit.jupiter.api.Test;

class TravelTimeInverterTest
{
	static class Project extends RefractionModel
	{
		Project()
		{
			// Registers this instance as the shared model, so later lookups reach the slowness
			// field set on it.
			theModel = this;
		}
	}

	@Test
	void modellingRecordsTheSourceWaveAtTheReceiver() throws Exception
	{
		Grid3D_Conversion conversion = new Grid3D_Conversion();
		conversion.prepareRangeFinder();
		conversion.addToRangeFinder(0, 0);
		conversion.addToRangeFinder(100, 100);
		new Project().setSlownessField(new SlownessField(new ExecutionFlags(conversion), new float[] { 0, 50, 100 }, 2000.0F));
		TravelTimeInverter inverter = new TravelTimeInverter();
		inverter.aperture = 100;
		inverter.gridSpacing = 50;
		inverter.margin = 2;
		Ensemble input = inverter.getInputEnsemble();
		int header = input.dictionary().addEntry("", "", DataType.Double);
		EnsembleTrace trace = input.addTrace();
		trace.header().putDouble(header, 10.0);
		// The 75 samples are all zero, so any non-zero output can only come from modelling the
		// wave.
		trace.data().insertArray(new float[75], 75);
		trace.data().setSampleInterval(4.0F);
		ActionQueue queue = new ActionQueue();
		queue.add(inverter);
		ActionWorker worker = new ActionWorker();
		worker.setQueue(queue);
		worker.run();

		assertFalse(inverter.failed);
		Ensemble output = inverter.getOutputEnsemble();
		assertEquals(2, output.traceCount());
		assertTrue(output.trace(1).data().absoluteMax() > 0);
		// the grid is centred on the source
		assertTrue(inverter.model.locate(10, 10, 10, false));
		// For an odd size, (size - 1) / 2 is the middle index; a size of 5 gives cell 2.
		assertEquals((inverter.model.sizeX() - 1) / 2, inverter.model.cellX());
		assertEquals((inverter.model.sizeY() - 1) / 2, inverter.model.cellY());
	}
}
