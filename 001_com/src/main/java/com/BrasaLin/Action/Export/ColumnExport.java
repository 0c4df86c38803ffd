/*
 * Writes one column of the project's trace table to a text file, one "row value" line per trace
 * row, and reports progress every 100000 rows. It returns false if the column does not exist or
 * writing fails.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.BufferedWriter;
import java.io.FileWriter;

// A column of the trace table as text: a line per trace with its row and value.
public class ColumnExport extends BaseAction
{
	public String fileName;
	public String columnName;

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try (BufferedWriter out = new BufferedWriter(new FileWriter(fileName)))
		{
			ITraceTable table = RefractionModel.getInstance().getTraceData().traceTable();
			int column = table.column_indexOfColumn(columnName);
			if (column < 0)
				return false;
			long count = table.rowCount();
			for (long row = 0; row < count; row++)
			{
				out.write(row + " " + table.getFloat(row, column));
				out.newLine();
				// With 250000 rows the monitor gets 0, 40 and 80 %.
				if (monitor != null && row % 100000 == 0)
					monitor.setPercentDone(100.0 * row / count);
			}
			return true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return false; }
	}
}
