/*
 * Imports a text file into the trace table: the column is named after the file without its
 * extension and is added as Float if missing. Each line "row value", split on whitespace, commas
 * or semicolons, sets that row to value plus offset. Lines whose first token does not start with a
 * digit are skipped, as are rows outside the table. The count of stored values goes to the
 * monitor's count text.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

// reads "row value" lines of a text file into a trace-table column named after the file, each value plus an offset
public class TraceImport extends BaseAction
{
	public String fileName = "";
	public double offset = 0;

	public boolean execute(IProgressMonitor monitor)
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
		{
			ITraceTable traces = RefractionModel.getInstance().getTraceData().traceTable();
			// Example: "Picks.v2.txt" gives the column "Picks.v2".
			String name = new File(fileName).getName().replaceFirst("\\.[^.]*$", "");
			int column = traces.column_exists(name) ? traces.column_indexOfColumn(name) : traces.column_append(name, DataType.Float);
			long rows = traces.rowCount(), read = 0;
			for (String line = reader.readLine(); line != null && !cancelled; line = reader.readLine())
			{
				String[] tokens = line.trim().split("[\\s,;]+");
				if (tokens.length < 2 || tokens[0].isEmpty() || !Character.isDigit(tokens[0].charAt(0)))
					continue;
				long row = Long.parseLong(tokens[0]);
				if (row >= 0 && row < rows)
				{
					traces.putFloat(row, column, (float) (Double.parseDouble(tokens[1]) + offset));
					read++;
				}
			}
			traces.saveCurrentSection();
			monitor.setMessage_Level1(Long.toString(read));
			return !cancelled;
		}
		catch (Exception e)
		{
			errorMessage = String.valueOf(e.getMessage());
			hasError = true;
			return false;
		}
	}
}
