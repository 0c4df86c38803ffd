/*
 * Builds a small project on disk, points the RefractionModel singleton at the temporary folder and
 * opens it, then runs ColumnExport and SimpleDirectoryExport against it. The finally closes the
 * database so the singleton does not keep the project open after the test.
 */
package com.BrasaLin.Action.Export;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PickExportsTest
{
	@TempDir
	Path dir;

	/**
	 * One Int column, Station, counting up from first: table(name, 10, 2) holds 10 and 11.
	 */
	static Table_Abstract table(String name, int first, int count)
	{
		Table_Abstract table = new Table_Memory();
		table.setName(name);
		table.column_append("Station", DataType.Int);
		for (int i = 0; i < count; i++)
			table.putInt(table.row_increment(), 0, first + i);
		return table;
	}

	// a project of 2 shots, 3 receivers and 6 traces, opened as the current one
	RefractionModel openProject() throws Exception
	{
		File folder = new File(dir.toFile(), "Line");
		new File(folder, RefractionModel.TraceFolder).mkdirs();
		new ParameterTree().save(new File(folder, RefractionModel.ParameterFile).getPath());
		table(RefractionModel.ShotTableName, 10, 2).saveToPath(folder.getPath());
		table(RefractionModel.ReceiverTableName, 500, 3).saveToPath(folder.getPath());
		Table_Abstract traces = table("Trace", 0, 6);
		// Six trace rows, Station 0 to 5, written under the trace folder; finishedAppending ends
		// the append.
		TraceTable_Huge huge = new TraceTable_Huge(new File(folder, RefractionModel.TraceFolder).getPath(), "Trace", traces, 1);
		huge.appendTable(traces);
		huge.finishedAppending(null);
		RefractionModel model = RefractionModel.getInstance();
		// projectsPath is private, so reflection sets it, and open then finds Line under the
		// temporary folder.
		Field path = RefractionModel.class.getDeclaredField("projectsPath");
		path.setAccessible(true);
		path.set(model, dir.toString());
		model.open("Line", true);
		return model;
	}

	// the picking menu's column and table exports write their files
	@Test
	void columnAndTableExportsWriteTheirFiles() throws Exception
	{
		RefractionModel model = openProject();
		try
		{
			ColumnExport column = new ColumnExport();
			column.fileName = dir.resolve("column.txt").toString();
			column.columnName = "Station";
			assertTrue(column.execute(null));
			List<String> lines = Files.readAllLines(dir.resolve("column.txt"));
			assertEquals(6, lines.size());
			// One line per trace; the sixth has Station 5, read from its second space-separated
			// field.
			assertEquals(5.0, Double.parseDouble(lines.get(5).split(" ")[1]));
			SimpleDirectoryExport tables = new SimpleDirectoryExport();
			tables.directory = dir.resolve("out").toString();
			assertTrue(tables.execute(null));
			// Each table is written to a file named after it and is not left empty.
			assertTrue(Files.size(dir.resolve("out").resolve(RefractionModel.ShotTableName + ".txt")) > 0);
			assertTrue(Files.size(dir.resolve("out").resolve(RefractionModel.ReceiverTableName + ".txt")) > 0);
		}
		finally { model.closeDatabase(); }
	}
}
