package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;

// The log ratio column of the picking menu: the column LogRatioColumnWriter writes, from the origin (its scale) and
// the steps across the gate (its exponent).
public class LogRatioProcessor extends LogRatioColumnWriter
{
	public double steps = 2d;
	public double origin = 3000d;

	public void apply(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		exponent = steps;
		scale = origin;
		scan(table, monitor);
	}
}
