/*
 * A worker task that indexes the trace table's rows by shot and receiver number. It then writes
 * each text-file line's third value plus shift into the pick column of the matching row. The table
 * is saved only after the whole file is read; any failure marks the task failed with the
 * exception's message.
 */
package com.BrasaLin;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

// Reads picks "shot receiver time" from a text file into the pick column, each shifted by shift (ms).
public class TraceCommand extends AbstractWorkerTask
{
	public String fileName = "";
	public double shift = 0.0;

	public TraceCommand()
	{
		requiresInput = true;
		writesOutput = false;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			ITraceTable table = model.traceData().traceTable();
			int shot = table.column_indexOfColumn(model.shotTable().column_name(0));
			int receiver = table.column_indexOfColumn(model.receiverTable().column_name(0));
			int pick = PickSession.pickColumn(table, true);
			HashMap<Long, Long> rows = new HashMap<Long, Long>();
			for (long row = 0; row < table.rowCount(); row++)
				rows.put(((long)table.getInt(row, shot) << 32) | (table.getInt(row, receiver) & 0xffffffffL), row);
			try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					String[] tokens = line.trim().split("\\s+");
					// Blank lines split to one empty token and are skipped here, as are lines with
					// fewer than three values; extra values are ignored.
					if (tokens.length < 3)
						continue;
					Long row = rows.get(((long)Integer.parseInt(tokens[0]) << 32) | (Integer.parseInt(tokens[1]) & 0xffffffffL));
					if (row != null)
						table.putFloat(row, pick, (float)(Double.parseDouble(tokens[2]) + shift));
				}
			}
			table.saveCurrentSection();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
}
