package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Tools_Ensemble;

import java.util.HashMap;

// The delay time of each bin (inline, crossline): half the intercept of the line time = intercept + offset / velocity
// fitted to the bin's traces whose offset lies from span to span + step (the refracted arrivals), written to the
// output column of every trace of the bin. Given the refractor velocity, the slope is 1000 / velocity and only the
// intercept is fitted.
public class DelayTimeAnalysis
{
	protected ITraceTable table;
	protected String column, name;
	protected double span, step, velocity = 0;
	protected double[] cellSize;

	public DelayTimeAnalysis(ITraceTable table, String column, String name, double span, double step, double[] cellSize)
	{
		this.table = table;
		this.column = column;
		this.name = name;
		this.span = span;
		this.step = step;
		this.cellSize = cellSize;
	}

	public DelayTimeAnalysis(ITraceTable table, String column, String name, double span, double step, double velocity)
	{
		this(table, column, name, span, step, (double[]) null);
		this.velocity = velocity;
	}

	public void run(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		int time = table.column_indexOfColumn(column), offset = table.column_indexOfColumn(Tools_Ensemble.OffsetColumn);
		int inline = table.column_indexOfColumn(Tools_Ensemble.InlineColumn), crossline = table.column_indexOfColumn(Tools_Ensemble.CrosslineColumn);
		int output = table.column_exists(name) ? table.column_indexOfColumn(name) : table.column_append(name, DataType.Float);
		HashMap<Long, double[]> sums = new HashMap<Long, double[]>();
		long rows = table.rowCount();
		for (long row = 0; row < rows; row++)
		{
			double x = Math.abs(table.getFloat(row, offset)), t = table.getFloat(row, time);
			if (x < span || x > span + step || t < 0)
				continue;
			double[] s = sums.computeIfAbsent(key(table.getInt(row, inline), table.getInt(row, crossline)), k -> new double[5]);
			s[0]++; s[1] += x; s[2] += t; s[3] += x * x; s[4] += x * t;
			if (monitor != null && row % 10000 == 0)
				monitor.setPercentDone(50.0 * row / rows);
		}
		for (long row = 0; row < rows; row++)
		{
			double[] s = sums.get(key(table.getInt(row, inline), table.getInt(row, crossline)));
			double d = s == null ? 0 : s[0] * s[3] - s[1] * s[1];
			if (s != null && velocity > 0)
				table.putFloat(row, output, (float) (0.5 * (s[2] - 1000.0 * s[1] / velocity) / s[0]));
			else if (s != null && s[0] > 1 && d != 0)
				table.putFloat(row, output, (float) (0.5 * (s[2] * s[3] - s[1] * s[4]) / d));
			if (monitor != null && row % 10000 == 0)
				monitor.setPercentDone(50.0 + 50.0 * row / rows);
		}
		table.saveCurrentSection();
	}

	protected static long key(int inline, int crossline) { return ((long) inline << 32) | (crossline & 0xffffffffL); }
}
