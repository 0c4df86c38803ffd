package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.SharedApplicationData;

import java.io.File;
import java.nio.file.Path;

// Projects on disk for the tests: the projects folder the program reads, and small line projects in it.
public class TestProjects
{
	static String folder, original;

	// the program's projects folder (SharedApplicationData.staticsProjectPath) is this one until release()
	public static void useProjectsFolder(Path path)
	{
		if (original == null)
			original = SharedApplicationData.staticsProjectPath();
		folder = path + File.separator;
		SharedApplicationData.singleton(() -> folder);
	}

	public static void release()
	{
		folder = original;
	}

	static Table_Abstract stations(String name, int count)
	{
		Table_Abstract table = new Table_Memory();
		table.setName(name);
		table.column_append(Tools_Ensemble.KeyColumn, DataType.Int);
		table.column_append(Tools_Ensemble.XColumn, DataType.Double);
		table.column_append(Tools_Ensemble.YColumn, DataType.Double);
		for (int i = 0; i < count; i++)
		{
			int row = table.row_increment();
			table.putInt(row, 0, i + 1);
			table.putDouble(row, 1, 100.0 * i);
		}
		return table;
	}

	// a project of the projects folder with shots 1..shots, receivers 1..receivers and a trace for each pair;
	// the trace table "Trace" holds the shot (ID), the receiver and the offset
	public static void write(String name, int shots, int receivers) throws Exception
	{
		File project = new File(folder, name), traces = new File(project, RefractionModel.TraceFolder);
		traces.mkdirs();
		stations(RefractionModel.ShotTableName, shots).saveToPath(project.getPath());
		stations(RefractionModel.ReceiverTableName, receivers).saveToPath(project.getPath());
		Table_Abstract rows = new Table_Memory();
		rows.column_append(Tools_Ensemble.KeyColumn, DataType.Int);
		rows.column_append(Tools_Ensemble.ReceiverTable, DataType.Int);
		rows.column_append(Tools_Ensemble.OffsetColumn, DataType.Float);
		for (int s = 1; s <= shots; s++)
			for (int r = 1; r <= receivers; r++)
			{
				int row = rows.row_increment();
				rows.putInt(row, 0, s);
				rows.putInt(row, 1, r);
				rows.putDouble(row, 2, 100.0 * Math.abs(s - r));
			}
		TraceTable_Huge table = new TraceTable_Huge(traces.getPath(), Tools_Ensemble.TraceTable, rows, 8);
		table.createAppender();
		table.appendTable(rows);
		table.finishedAppending(null);
	}

	// opens a project of the projects folder as the current one
	public static RefractionModel open(String name) throws Exception
	{
		RefractionModel model = new RefractionModel();
		model.projectsPath = folder;
		model.open(name, true);
		RefractionModel.theModel = model;
		return model;
	}
}
