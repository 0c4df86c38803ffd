package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;

import java.util.ArrayList;

// Histograms of the values of a trace-table column, for choosing the delay-time limits.
public class RefractionCalculator
{
	public static class FftAmplitudeAttribute
	{
		public int[] importItem;
		public double minimum, maximum;

		public FftAmplitudeAttribute(int bins) { importItem = new int[bins]; }

		// the largest count of a bar
		public int ValueSource()
		{
			int max = 0;
			for (int n : importItem)
				max = Math.max(max, n);
			return max;
		}
	}

	public ArrayList<String> getSourceNames() throws Exception
	{
		ArrayList<String> names = new ArrayList<String>();
		ITraceTable table = RefractionModel.getInstance().traceTable();
		if (table != null)
			for (int c = 0; c < table.column_count(); c++)
				if (table.column_type(c) == DataType.Float || table.column_type(c) == DataType.Double)
					names.add(table.column_name(c));
		return names;
	}

	// ten bars for each count over the range of the column; with threshold, values at or below zero (no pick) are left out
	public FftAmplitudeAttribute calculate(String source, int count, boolean threshold) throws Exception
	{
		ITraceTable table = RefractionModel.getInstance().traceTable();
		if (table == null || source == null || !table.column_exists(source))
			return null;
		int column = table.column_indexOfColumn(source);
		FftAmplitudeAttribute result = new FftAmplitudeAttribute(10 * Math.max(1, count));
		result.minimum = Double.MAX_VALUE;
		result.maximum = -Double.MAX_VALUE;
		long rows = table.rowCount();
		for (long row = 0; row < rows; row++)
		{
			float v = table.getFloat(row, column);
			if (threshold && v <= 0)
				continue;
			result.minimum = Math.min(result.minimum, v);
			result.maximum = Math.max(result.maximum, v);
		}
		if (result.maximum < result.minimum)
			return result;
		double width = Math.max(1e-9, (result.maximum - result.minimum) / result.importItem.length);
		for (long row = 0; row < rows; row++)
		{
			float v = table.getFloat(row, column);
			if (!(threshold && v <= 0))
				result.importItem[Math.min(result.importItem.length - 1, (int) ((v - result.minimum) / width))]++;
		}
		return result;
	}
}
