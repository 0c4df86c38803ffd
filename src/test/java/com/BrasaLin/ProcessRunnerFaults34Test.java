package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionModel;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProcessRunnerFaults34Test
{
	@TempDir
	Path dir;

	// a project opened without its history, as a model not read from a folder has none
	static class NoHistoryProject extends RefractionModel
	{
		NoHistoryProject(Path projects, String name) throws Exception
		{
			projectsPath = projects.toString();
			theModel = this;
			open(name, true);
			history = null;
		}
	}

	@Test
	void runWithoutHistoryFinishes() throws Exception
	{
		File folder = new File(dir.toFile(), "Line1");
		Part002Fixture.makeProject(folder);
		// its stations but no traces yet: over traces the run stops earlier at its blank column names
		Table_Abstract none = new Table_Memory();
		none.column_append(RefractionModel.ShotTableName, DataType.Int);
		new TraceTable_Huge(new File(folder, RefractionModel.TraceFolder).getPath(), "Trace", none, 1).finishedAppending(null);
		new NoHistoryProject(dir, "Line1");
		ProcessRunner runner = new ProcessRunner();
		runner.passNo = 1;
		assertTrue(runner.execute(ProjectSession.get()));
	}
}
