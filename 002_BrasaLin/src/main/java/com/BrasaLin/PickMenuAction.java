/*
 * Asks for a save path and writes one line per picked trace of the trace table. Shot and receiver
 * numbers come from the trace columns named like the first columns of the shot and receiver
 * tables. Errors from the chooser, from a missing pick column or from writing are logged.
 */
package com.BrasaLin;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedWriter;
import java.io.FileWriter;

// Writes the picks of the pick column to a text file: one line "shot receiver time" per picked trace.
public class PickMenuAction
{
	public void run()
	{
		try
		{
			String path = Tools_Chooser.getSaveFileName(".txt");
			if (path != null)
				export(path);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void export(String path) throws Exception
	{
		RefractionModel model = RefractionModel.getInstance();
		ITraceTable table = model.traceData().traceTable();
		// Fails when the pick column is missing rather than creating it.
		int pick = PickSession.pickColumn(table, false);
		int shot = table.column_indexOfColumn(model.shotTable().column_name(0));
		int receiver = table.column_indexOfColumn(model.receiverTable().column_name(0));
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(path)))
		{
			for (long row = 0; row < table.rowCount(); row++)
			{
				float time = table.getFloat(row, pick);
				// Unpicked traces get no line.
				if (time == PickSession.NoPick)
					continue;
				writer.write(table.getInt(row, shot) + " " + table.getInt(row, receiver) + " " + time);
				writer.newLine();
			}
		}
	}
}
