package com.BrasaLin;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

// Base of a check that runs over the rows of a trace table column (scan); for each row the statistics of its
// neighbours (span rows on both sides) are at hand.
public abstract class TraceTableWriterBase
{
	// mean and spread of a column's valid values (above -200) near some rows, and whether those rows look wrong
	public static class Statistics
	{
		protected ITraceTable table;
		protected int column;
		public int sampleCount;
		public double reference, deviation;
		public boolean spikeDetected, stuckDetected;

		public void compute(long first, long last, int span) throws Exception
		{
			double sum = 0, squares = 0;
			sampleCount = 0;
			int equal = 0;
			float own = table.getFloat(first, column);
			for (long row = Math.max(0, first - span); row <= Math.min(table.rowCount() - 1, last + span); row++)
			{
				float value = table.getFloat(row, column);
				if ((row >= first && row <= last) || value < -200f)
					continue;
				sum += value;
				squares += value * value;
				sampleCount++;
				if (value == own)
					equal++;
			}
			reference = sampleCount > 0 ? sum / sampleCount : 0.0;
			deviation = sampleCount > 1 ? Math.sqrt(Math.max(0.0, squares / sampleCount - reference * reference)) : 0.0;
			spikeDetected = sampleCount > 1 && Math.abs(own - reference) > tolerance();
			stuckDetected = sampleCount > 1 && equal == sampleCount;
		}

		public double tolerance() { return Math.max(3.0 * deviation, 1.0); }
	}

	protected ITraceTable traceTable;
	protected long currentRow, position;
	protected int span = 5;
	protected final Statistics statistics = new Statistics();

	public abstract void checkAndClamp() throws Exception;
	public abstract void finish() throws Exception;

	// checks every row of the table, with the statistics taken from the column
	public void scan(ITraceTable table, int column) throws Exception
	{
		traceTable = statistics.table = table;
		statistics.column = column;
		for (long row = 0; row < table.rowCount(); row++)
		{
			currentRow = position = row;
			checkAndClamp();
		}
		finish();
		table.saveCurrentSection();
	}
}
