package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Shared.ExceptionMonitor;

// Marks in a flag column (1 or 0) the traces that pass every chosen check: first, the midpoint and offset fall in a
// delay-time bin; second, the receiver is active; third, the shot is flagged; fourth, the trace has a time.
public class TraceTableScan extends TraceScanner
{
	public boolean firstOption, secondOption, thirdOption, fourthOption;
	public long foundCount = 0;
	protected String flagName;
	protected int flagColumn = -1;

	public TraceTableScan(ITraceTable table, String flagName) throws Exception
	{
		this.flagName = flagName;
		flagColumn = table.column_exists(flagName) ? table.column_indexOfColumn(flagName) : table.column_append(flagName, DataType.Int);
	}

	public void run(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		foundCount = 0;
		scan(table, monitor);
	}

	@Override
	public void processRow() throws Exception
	{
		try
		{
			boolean found = (!firstOption || binIndex >= 1) && (!secondOption || receiverBool)
					&& (!thirdOption || shotBool) && (!fourthOption || currentTime > 0);
			traceTable.putInt(rowIndex, flagColumn, found ? 1 : 0);
			if (found)
				foundCount++;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void finish() throws Exception
	{
	}
}
