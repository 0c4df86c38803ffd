/*
 * Exports tomography results to SEG-Y and checks the file sizes. Each test builds a project whose
 * slowness field or tomography data sits on a small grid, then runs an exporter through an action
 * queue. Each expects a 3600-byte file header plus, for every trace, a 240-byte header and five
 * 4-byte samples. The first test also reads back the first sample and expects the field's
 * velocity.
 */
package com.BrasaLin.Action.Tomography.VNS;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.VNS.SlownessField;
import com.BrasaLin.Refraction.Tomography.VNS.TomographyStaticsData;

import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TomographySegyExportTest
{
	@TempDir
	Path folder;

	/**
	 * Constructing a Project stores it in theModel, which the exporters then reach as the current
	 * project.
	 */
	static class Project extends RefractionModel
	{
		Project()
		{
			theModel = this;
		}
	}

	// runs the export on an action worker, as the menu's runAction does
	static void run(BaseAction export)
	{
		ActionQueue queue = new ActionQueue();
		queue.add(export);
		ActionWorker worker = new ActionWorker();
		worker.setQueue(queue);
		// run() is called directly, so the queued export runs on the test thread and has finished
		// before the assertions.
		worker.run();
	}

	@Test
	void exportWritesAVelocityTraceForEachBinOfTheModel() throws Exception
	{
		Grid3D_Conversion conversion = new Grid3D_Conversion();
		conversion.prepareRangeFinder();
		conversion.addToRangeFinder(0, 0);
		conversion.addToRangeFinder(25, 50);
		// The slowness field is built on the grid spanned by these two corner points, with a
		// single value of 2000 that the read-back expects as velocity.
		new Project().setSlownessField(new SlownessField(new ExecutionFlags(conversion), new float[] { 0, 50, 100 }, 2000.0F));
		TomographySegyExport export = new TomographySegyExport();
		export.lineName = folder.resolve("model.sgy").toString();
		export.maxDepth = 100;
		// Depths 0 to 100 every 25 give five samples, hence 4 * 5 data bytes per trace.
		export.sampleInterval = 25;
		export.outputVelocity = true;
		run(export);

		assertFalse(export.failed);
		try (RandomAccessFile file = new RandomAccessFile(export.lineName, "r"))
		{
			// There are six traces, so the file is 3600 + 6 * 260 = 5160 bytes.
			assertEquals(3600 + 6 * (240 + 4 * 5), file.length());
			file.seek(3600 + 240);
			// Offset 3600 + 240 skips the file header and the first trace header, and the sample
			// there is stored as an IBM float.
			assertEquals(2000.0F, Segy.ibmToFloat(file.readInt()), 0.5F);
		}
	}

	// the grid export writes a trace for each bin of the survey grid, the last crossline of each inline too
	@Test
	void gridExportWritesATraceForEachBinOfTheGrid() throws Exception
	{
		RefractionModel project = new Project();
		project.gridConversion().prepareRangeFinder();
		project.gridConversion().addToRangeFinder(0, 0);
		project.gridConversion().addToRangeFinder(25, 50);
		ExecutionFlags grid = new ExecutionFlags(project.gridConversion());
		project.setSlownessField(new SlownessField(grid, new float[] { 0, 50, 100 }, 2000.0F));
		TomographySegyExport export = new TomographySegyExport();
		export.lineName = folder.resolve("grid.sgy").toString();
		export.maxDepth = 100;
		export.gridMode = true;
		export.outputVelocity = true;
		run(export);

		assertFalse(export.failed);
		// The trace count comes from the grid's inline and crossline counts, so every bin,
		// including the last crossline, needs its own trace.
		assertEquals(3600 + grid.numInline() * grid.numCrossline() * (240 + 4 * 5), Files.size(folder.resolve("grid.sgy")));
	}

	// the inline export writes a trace for each bin of the grid, the last crossline of each inline too
	@Test
	void inlineExportWritesATraceForEachBinOfTheGrid() throws Exception
	{
		TomographyStaticsData data = new TomographyStaticsData(2, 3, 0, 0, 25, 0, new float[] { 0, 50, 100 });
		// The instance initialiser runs after the Project constructor, so the project is already
		// theModel when tomographyData is set.
		RefractionModel project = new Project() {{ tomographyData = data; }};
		project.gridConversion().prepareRangeFinder();
		project.gridConversion().addToRangeFinder(0, 0);
		project.gridConversion().addToRangeFinder(25, 50);
		VnsSegyExporter export = new VnsSegyExporter();
		export.fileName = folder.resolve("inlines.sgy").toString();
		export.inlineMode = true;
		export.maxTime = 100;
		export.sampleInterval = 25;
		export.outputVelocity = true;
		run(export);

		assertFalse(export.failed);
		ExecutionFlags grid = project.getGrid();
		// The same size rule applies, with the grid read back from the project; maxTime 100 at
		// interval 25 gives the five samples.
		assertEquals(3600 + grid.numInline() * grid.numCrossline() * (240 + 4 * 5), Files.size(folder.resolve("inlines.sgy")));
	}
}
