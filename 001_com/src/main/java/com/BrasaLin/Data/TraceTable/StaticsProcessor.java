package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;

// Writes, into the model column, a value that runs linearly through the points (times[i], shifts[i]) of the offset,
// continued past the first and last point along the end segments.
public class StaticsProcessor extends LogRatioColumnWriter
{
	public double[] times = new double[3];
	public double[] shifts = new double[3];

	public void apply(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		scan(table, monitor);
	}

	@Override
	public void processRow() throws Exception
	{
		try
		{
			if (columnIndex < 0)
				columnIndex = traceTable.column_indexOfColumn(columnName);
			int i = offset <= times[1] ? 0 : 1;
			double span = times[i + 1] - times[i];
			double value = span == 0.0 ? shifts[i] : shifts[i] + (offset - times[i]) * (shifts[i + 1] - shifts[i]) / span;
			traceTable.putFloat(rowIndex, columnIndex, (float) value);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
}
