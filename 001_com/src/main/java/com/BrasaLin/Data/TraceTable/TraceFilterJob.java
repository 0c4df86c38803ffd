package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

// Copies a trace-table column into another for the rows that meet all criteria (and the regions asked for by the
// first, second and third parameter: shot, receiver, midpoint), reversing the sign when asked, never below the floor
// and, with the limit, never beyond the maximum (mode 1: in absolute value). With smoothing, values within the
// threshold of zero become zero.
public class TraceFilterJob extends TraceScanner
{
	public boolean smoothEnabled = false, useFirstParameter = false, useSecondParameter = false, useThirdParameter = false;
	public float smoothThreshold = 0;
	protected int sourceIndex, targetIndex, limitMode;
	protected boolean limit, reverse;
	protected float maximum, floor;

	public TraceFilterJob(ITraceTable table, String source, String target, boolean limit, int limitMode, boolean reverse, float maximum, float floor) throws Exception
	{
		sourceIndex = table.column_indexOfColumn(source);
		targetIndex = table.column_exists(target) ? table.column_indexOfColumn(target) : table.column_append(target, DataType.Float);
		this.limit = limit;
		this.limitMode = limitMode;
		this.reverse = reverse;
		this.maximum = maximum;
		this.floor = floor;
	}

	@Override
	public void scan(ITraceTable traceTable, com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor monitor) throws Exception
	{
		checkShotRegion = useFirstParameter;
		checkReceiverRegion = useSecondParameter;
		checkMidpointRegion = useThirdParameter;
		super.scan(traceTable, monitor);
	}

	@Override
	public void processRow() throws Exception
	{
		for (Criterion c : matchedCriteria)
			if (!c.inRange)
				return;
		if ((checkShotRegion && !shotInRegion) || (checkReceiverRegion && !receiverInRegion) || (checkMidpointRegion && !midpointInRegion))
			return;
		float v = traceTable.getFloat(rowIndex, sourceIndex);
		if (reverse)
			v = -v;
		v = Math.max(v, floor);
		if (limit && maximum > 0)
			v = limitMode == 1 ? Math.copySign(Math.min(Math.abs(v), maximum), v) : Math.min(v, maximum);
		if (smoothEnabled && Math.abs(v) < smoothThreshold)
			v = 0;
		traceTable.putFloat(rowIndex, targetIndex, v);
	}

	@Override
	public void finish() throws Exception
	{
	}
}
