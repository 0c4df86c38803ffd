package com.BrasaLin.Seismic;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SeismicLineCountFaultsTest
{
	@TempDir
	Path dir;

	// a line of no stations of its own (the reopening constructor stops at the hidden file mode); its one station
	// stands as reopened: the count not read yet, its file holding the page and two traces
	static class Line extends SeismicLine
	{
		Line(String path, String stationFile) throws Exception
		{
			super(path, 0, 0, 0, 0, 1, 1e6);
			Station station = new Station();
			station.traceCount = -9999;
			station.filePath = stationFile;
			entries.add(station);
			RandomAccessFile file = new RandomAccessFile(stationFile, "rw");
			file.setLength(pageBytes + 2L * traceBytes);
			file.close();
		}
	}

	// a trace collected for a reopened station counts on from the two traces its file holds
	@Test
	void collectedTraceCountsOnFromTheStationsFile() throws Exception
	{
		Line line = new Line(new File(dir.toFile(), "Line").getPath(), dir.resolve("station0").toString());
		line.minOffset = -1e9;
		Ensemble ensemble = new Ensemble();
		ensemble.dictionary().addEntry("", "", DataType.Double);
		EnsembleTrace trace = ensemble.addTrace();
		trace.data().insertArray(new float[] { 1f, 2f }, 2);

		line.collectTraces(ensemble);
		assertEquals(3, line.getEntry(0).traceCount);
	}
}
