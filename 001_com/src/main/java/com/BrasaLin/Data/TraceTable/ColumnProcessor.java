package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.BrasaLin.Refraction.RefractionAnalysis;

// Writes the time of a first-arrival model at each trace's midpoint and offset into a trace-table column, the model
// smoothed over the given distance.
public class ColumnProcessor extends TraceScanner
{
	protected String column;
	protected int columnIndex = -1;
	protected RefractionAnalysis model;

	public ColumnProcessor(String column, float smoothing, RefractionAnalysis model)
	{
		this.column = column;
		this.model = model;
		model.smoothing = smoothing;
		model.smoothEnabled = true;
	}

	public void execute(ITraceTable traceTable, ITraceTableScannerMonitor monitor) throws Exception
	{
		columnIndex = traceTable.column_exists(column) ? traceTable.column_indexOfColumn(column) : traceTable.column_append(column, DataType.Float);
		scan(traceTable, monitor);
	}

	@Override
	public void processRow() throws Exception
	{
		traceTable.putFloat(rowIndex, columnIndex, model.getTime(midX, midY, (float) offset, true));
	}

	@Override
	public void finish() throws Exception
	{
		traceTable.saveCurrentSection();
	}
}
