package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EnsembleOffsetFaultsTest
{
	@TempDir
	Path dir;

	@AfterEach
	void release()
	{
		RefractionModel.getInstance().closeDatabase();
		TestProjects.release();
	}

	// map-sized source and receiver values (the header names are blank, so both are the one header): their
	// product keeps its sign and size, and the trace keeps its polarity
	@Test
	void largeCoordinatesGiveAPositiveOffset() throws Exception
	{
		TestProjects.useProjectsFolder(dir);
		TestProjects.write("Line", 2, 3);
		TestProjects.open("Line");
		Ensemble ensemble = new Ensemble();
		int value = ensemble.dictionary().addEntry("", "", DataType.Double);
		EnsembleTrace trace = ensemble.addTrace();
		trace.data().insertArray(new float[] { 1f }, 1);
		trace.header().putDouble(value, 50000);

		EnsembleGeometry.computeOffsetAndPolarity(ensemble, false);
		assertEquals(2.5e9, trace.header().getDouble(value));
		assertEquals(1f, trace.data().getSample(0));
	}
}
