/*
 * Checks that exportTraceRecords reads the project it is given, not the open one. With North (2
 * shots by 3) open, exporting South writes a file named South of one line plus one per trace, 1 +
 * 4 = 5, where North's would be 7.
 */
package com.BrasaLin.Action.Geometry;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.TestProjects;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectDataExporterTest
{
	@TempDir
	Path dir;

	@AfterEach
	void release()
	{
		TestProjects.release();
	}

	// the trace records of a project that is not the open one are that project's own (South: 1 shot x 4 receivers)
	@Test
	void traceRecordsOfAnotherProjectComeFromThatProject() throws Exception
	{
		Path projects = Files.createDirectory(dir.resolve("projects"));
		TestProjects.useProjectsFolder(projects);
		TestProjects.write("North", 2, 3);
		TestProjects.write("South", 1, 4);
		TestProjects.addBlankColumns(projects.resolve("North"));
		TestProjects.addBlankColumns(projects.resolve("South"));
		TestProjects.open("North");
		// The folder is passed with a trailing separator.
		new ProjectDataExporter().exportTraceRecords(dir + File.separator, "South");

		assertEquals(1 + 4, Files.readAllLines(dir.resolve("South")).size());
	}
}
