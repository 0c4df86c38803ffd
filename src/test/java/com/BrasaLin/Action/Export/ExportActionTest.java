/*
 * Writes two projects with TestProjects, North of 2 shots by 3 and South of 1 by 4, and queues one
 * ExportAction. It checks for a folder per project and a file per shot numbered from 1, each with
 * as many lines as the project has receivers per shot, so South has no 2.txt.
 */
package com.BrasaLin.Action.Export;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Refraction.TestProjects;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExportActionTest
{
	@TempDir
	Path dir;

	@AfterEach
	void release()
	{
		TestProjects.release();
	}

	// the export job run from the action queue writes, for every project of the projects folder, a file per shot
	@Test
	void everyProjectGetsAFolderWithAFilePerShot() throws Exception
	{
		TestProjects.useProjectsFolder(Files.createDirectory(dir.resolve("projects")));
		TestProjects.write("North", 2, 3);
		TestProjects.write("South", 1, 4);
		ExportAction export = new ExportAction();
		export.outputPath = dir.resolve("out").toString();
		ActionQueue queue = new ActionQueue();
		queue.add(export);
		ActionWorker worker = new ActionWorker();
		worker.setQueue(queue);
		// run is called directly, so the queue is worked in this thread and done before the
		// checks.
		worker.run();

		assertEquals(3, Files.readAllLines(dir.resolve("out/North/2.txt")).size());
		assertEquals(3, Files.readAllLines(dir.resolve("out/North/1.txt")).size());
		assertEquals(4, Files.readAllLines(dir.resolve("out/South/1.txt")).size());
		assertFalse(Files.exists(dir.resolve("out/South/2.txt")));
	}
}
