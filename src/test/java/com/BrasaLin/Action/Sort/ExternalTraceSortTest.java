package com.BrasaLin.Action.Sort;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExternalTraceSortTest
{
	@TempDir
	Path folder;

	@AfterEach
	void release()
	{
		TestProjects.release();
	}

	// a sort the user stops before it has made a run of sorted traces ends as stopped and leaves no work folder behind
	@Test
	void sortStoppedBeforeItsRunsEndsAndRemovesItsFolder() throws Exception
	{
		RefractionModel project = TestProjects.openLine(folder, true);
		ExternalTraceSort sort = new ExternalTraceSort("FFID", null);
		sort.cancelled = true;
		assertTrue(sort.execute(new ActionStatus()));
		assertFalse(new File(project.projectPath(), "FFID").exists());
	}
}
