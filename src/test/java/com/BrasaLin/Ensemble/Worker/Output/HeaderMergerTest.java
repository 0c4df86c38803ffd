/*
 * Writes a project of two shots with three channels each into a temporary projects folder and
 * opens it. It loads shot 2's traces into an ensemble and gives each trace a Quality header of 10
 * plus its index. A header merger in a processing sequence must then write those values into the
 * project's trace table. After each test the model's database is closed and the test projects are
 * released.
 */
package com.BrasaLin.Ensemble.Worker.Output;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeaderMergerTest
{
	@TempDir
	Path dir;

	@AfterEach
	void release()
	{
		RefractionModel.getInstance().closeDatabase();
		TestProjects.release();
	}

	// a header value the sequence gave the traces of a shot is written into the project's trace table
	@Test
	void headerOfTheShotsTracesBecomesATraceTableColumn() throws Exception
	{
		TestProjects.useProjectsFolder(dir);
		TestProjects.write("Line", 2, 3);
		RefractionModel project = TestProjects.open("Line");
		Ensemble shot = new Ensemble();
		// Fills the ensemble with the traces of shot 2 from the open project.
		project.ensemble_Shot(shot, 2, false);
		int quality = shot.dictionary().addEntry(Tools_Ensemble.TraceTable, "Quality", DataType.Float);
		for (int t = 0; t < shot.traceCount(); t++)
			shot.trace(t).header().putFloat(quality, 10 + t);
		HeaderMerger merger = new HeaderMerger();
		merger.setHeaderName("Quality");
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(merger);
		sequence.work(shot);

		ITraceTable traces = project.getTraceData().traceTable();
		int column = traces.column_indexOfColumn("Quality");
		assertTrue(column >= 0);
		// Row 0 belongs to shot 1, which the merger never saw, and reads 0. Shot 2's traces are
		// rows 3 to 5, so row 3 holds 10 + 0 and row 5 holds 10 + 2.
		assertEquals(0, traces.getFloat(0, column));
		assertEquals(10, traces.getFloat(3, column));
		assertEquals(12, traces.getFloat(5, column));
	}
}
