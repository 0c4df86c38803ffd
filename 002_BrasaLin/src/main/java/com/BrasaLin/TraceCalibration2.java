package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

// One-segment time calibration of the trace table: (offset - position) / slope, zero up to position.
public class TraceCalibration2
{
	public static final String CalibrationColumn = "Calibration";
	public double slope = 1.0;
	public double position = 0.0;

	protected double valueAt(double offset)
	{
		return offset <= position ? 0.0 : (offset - position) / slope;
	}

	// writes the calibration of each trace (from its offset) into the calibration column
	public void apply(ITraceTable table, IProgressMonitor monitor) throws Exception
	{
		int offsetColumn = table.column_indexOfColumn(PickModel.OffsetColumn);
		int column = table.column_exists(CalibrationColumn) ? table.column_indexOfColumn(CalibrationColumn)
				: table.column_append(CalibrationColumn, DataType.Float);
		long count = table.rowCount();
		for (long row = 0; row < count; row++)
		{
			table.putFloat(row, column, (float)valueAt(Math.abs(table.getFloat(row, offsetColumn))));
			if (monitor != null && row % 100000 == 0)
				monitor.setPercentDone(100.0 * row / count);
		}
		table.saveCurrentSection();
	}
}
