/*
 * Builds a synthetic refraction line by subclassing RefractionModel and setting its inherited
 * tables and paths directly. It then runs DelayTimeInversionJob through the queue and checks that
 * every shot and receiver ends with a layer-1 velocity within 100 of 2000. The picks are made from
 * the same delays and refractor velocity that the check expects back.
 */
package com.BrasaLin.Action.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Refraction.RefractionModel;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DelayTimeInversionJobTest
{
	@TempDir
	Path folder;

	// a project on a line: shots at 0, 300, 600 and receivers every 100, delays of 10 ms everywhere, a refractor of 2000
	static class LineProject extends RefractionModel
	{
		LineProject(Path folder) throws Exception
		{
			projectPath = folder + "/";
			history = new History(projectPath + "History.txt");
			// Shots 0 to 2 sit at X 0, 300 and 600, receivers 0 to 6 at X 0 to 600, and Y stays 0.
			shotTable = stations("ShotID", 3, 300);
			receiverTable = stations("ReceiverID", 7, 100);
			Table_Abstract picks = new Table_Memory();
			picks.column_append("ShotID", DataType.Int);
			picks.column_append("ReceiverID", DataType.Int);
			picks.column_append("Offset", DataType.Float);
			picks.column_append("Pick", DataType.Float);
			for (int s = 0; s < 3; s++)
				for (int r = 0; r < 7; r++)
				{
					double offset = Math.abs(300 * s - 100 * r);
					// Drops the three pairs where shot and receiver share a place, leaving 18 of
					// 21 picks.
					if (offset < 100)
						continue;
					int row = picks.row_increment();
					picks.putInt(row, 0, s);
					picks.putInt(row, 1, r);
					picks.putDouble(row, 2, offset);
					// Two 10 ms delays plus travel time in ms at 2000: offset 300 gives 20 + 150 =
					// 170.
					picks.putDouble(row, 3, 20.0 + 1000.0 * offset / 2000.0);
				}
			TraceTable_Huge traces = new TraceTable_Huge(folder.toString(), "Traces", picks, 8);
			traces.createAppender();
			traces.appendTable(picks);
			traces.finishedAppending(null);
			traceData = new TraceTable_Huge_Wrapper(folder.toString());
			// The inversion reads its times from the Pick column.
			getDelayTimeModel().inputColumn = "Pick";
			// theModel is set to this project, so code reading it gets this line.
			theModel = this;
		}

		static Table_Abstract stations(String key, int count, double spacing)
		{
			Table_Abstract t = new Table_Memory();
			t.column_append(key, DataType.Int);
			t.column_append("X", DataType.Double);
			t.column_append("Y", DataType.Double);
			t.column_append(Pecos.getColNameDT(1), DataType.Double);
			for (int i = 0; i < count; i++)
			{
				int row = t.row_increment();
				t.putInt(row, 0, i);
				t.putDouble(row, 1, spacing * i);
				t.putDouble(row, 3, 10.0);
			}
			return t;
		}
	}

	@Test
	void inversionRunFromTheActionQueueMovesTheStationVelocitiesToTheRefractorVelocity() throws Exception
	{
		// DelayTimes.txt is written into the project folder before the project is built.
		Files.writeString(folder.resolve("DelayTimes.txt"), "0 5000 1500\n");
		LineProject project = new LineProject(folder);
		ActionQueue queue = new ActionQueue();
		DelayTimeInversionJob job = new DelayTimeInversionJob();
		queue.add(job);
		ActionWorker worker = new ActionWorker();
		worker.setQueue(queue);
		worker.run();

		// failureReason is shown if the job failed.
		assertFalse(job.failed, job.failureReason);
		for (Table_Abstract table : new Table_Abstract[] { project.shotTable(), project.receiverTable() })
		{
			// The job must have added the layer-1 velocity column to both tables.
			int velocity = table.column_indexOfColumn(Pecos.getColNameVel(1));
			assertTrue(velocity >= 0);
			for (int row = 0; row < table.row_count(); row++)
				assertEquals(2000.0, table.getDouble(row, velocity), 100.0);
		}
	}
}
