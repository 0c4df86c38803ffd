package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShotRecordExportFaults34Test
{
	@TempDir
	Path dir;

	@AfterEach
	void release()
	{
		TestProjects.release();
	}

	// the exporter's column names are hidden strings, all blank: each table gets a blank column, 1 in every row
	static void addBlankColumns(Path project) throws Exception
	{
		for (String name : new String[] { RefractionModel.ShotTableName, RefractionModel.ReceiverTableName })
		{
			Table_Abstract table = Table_Memory.readTable(project.toString(), name);
			int column = table.column_append("", DataType.Int);
			for (int row = 0; row < table.row_count(); row++)
				table.putInt(row, column, 1);
			table.saveToPath(project.toString());
		}
		TraceTable_Huge traces = new TraceTable_Huge(project.resolve(RefractionModel.TraceFolder).toString(), Tools_Ensemble.TraceTable);
		int column = traces.column_append("", DataType.Int);
		for (long row = 0; row < traces.rowCount(); row++)
			traces.putInt(row, column, 1);
		traces.finishedAppending(null);
	}

	// the trace rows of a project that is not the open one are that project's own (South: 1 shot x 4 receivers)
	@Test
	void traceRowsOfAnotherProjectComeFromThatProject() throws Exception
	{
		Path projects = Files.createDirectory(dir.resolve("projects"));
		TestProjects.useProjectsFolder(projects);
		TestProjects.write("North", 2, 3);
		TestProjects.write("South", 1, 4);
		addBlankColumns(projects.resolve("North"));
		addBlankColumns(projects.resolve("South"));
		TestProjects.open("North");
		new ShotRecordExporter().exportTraceRows(dir + File.separator, "South");

		assertEquals(1 + 4, Files.readAllLines(dir.resolve("South")).size());
	}
}
