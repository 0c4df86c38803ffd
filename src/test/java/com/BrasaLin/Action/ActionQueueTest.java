/*
 * Runs two imports through ActionQueue and ActionWorker in a temporary folder. The first names
 * LineB, which has no field folder; the second names LineA, which has a picks file. The checks
 * show the worker finishes and only the first import fails. The queue goes on to the second, which
 * copies picks.txt under statics and writes its offset as SecondOffset in the line's parameter
 * file. Progress ends at 100.
 */
package com.BrasaLin.Action;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.ParameterTree;
import com.BrasaLin.Action.Import.ActionRuntime;
import com.BrasaLin.Refraction.RefractionModel;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActionQueueTest
{
	@TempDir
	Path folder;

	/**
	 * Each import reads from folder/field/<name> and writes into folder/statics, with one entry
	 * whose offset the test later finds in the parameters.
	 */
	protected ActionRuntime importOf(String name, int offset)
	{
		ActionRuntime action = new ActionRuntime();
		action.parameters.string_put(ActionRuntime.TargetKey, folder.resolve("statics").toString());
		action.parameters.string_put(ActionRuntime.FolderKey, folder.resolve("field").toString());
		ActionRuntime.ActionEntry entry = new ActionRuntime.ActionEntry();
		entry.name = name;
		entry.secondOffset = offset;
		action.tableModel.entries.add(entry);
		return action;
	}

	@Test
	void workerRunsTheQueuedImportsInOrderAndGoesOnAfterAFailure() throws Exception
	{
		Files.createDirectories(folder.resolve("field/LineA"));
		Files.writeString(folder.resolve("field/LineA/picks.txt"), "1 2 3");
		ActionRuntime missing = importOf("LineB", 0), lineA = importOf("LineA", 1000);
		ActionQueue queue = new ActionQueue();
		queue.add(missing);
		queue.add(lineA);

		ActionWorker worker = new ActionWorker();
		worker.setQueue(queue);
		worker.startActions();
		worker.join(20000);

		assertTrue(worker.isFinished());
		assertTrue(missing.failed);
		assertFalse(lineA.failed);
		assertEquals("1 2 3", Files.readString(folder.resolve("statics/LineA/picks.txt")));
		ParameterTree settings = new ParameterTree();
		settings.read(folder.resolve("statics/LineA/" + RefractionModel.ParameterFile).toString());
		assertEquals(1000, settings.int_get("SecondOffset", 0));
		assertEquals(100.0, worker.getStatus().getProgress(), 1e-9);
	}
}
