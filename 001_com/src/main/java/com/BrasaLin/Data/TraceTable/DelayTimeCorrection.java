/*
 * run() must come before finish(): it fixes the table and column indices and builds the
 * ExecutionFlags result that finish() reads. run() adds each trace's time at its bin's world
 * position, taken from the model's grid conversion. getResult() hands that result to the caller
 * before finish().
 */
package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;

// The datum correction of each trace from the time its column holds through the surface layer (ms): the layer is
// timeMs * surfaceVelocity / 1000 thick, replaced at the datum velocity. run() writes the correction to the output
// column and gathers the times per bin; finish() writes it again with the velocity the caller left in each bin.
public class DelayTimeCorrection
{
	protected ITraceTable table;
	protected String column, outputName;
	protected double surfaceVelocity, datumVelocity;
	protected double[] params;
	protected ExecutionFlags result;
	protected int input = -1, output = -1, inline = -1, crossline = -1;

	public DelayTimeCorrection(ITraceTable table, String column, String outputName, double surfaceVelocity, double datumVelocity, double[] params)
	{
		this.table = table;
		this.column = column;
		this.outputName = outputName;
		this.surfaceVelocity = surfaceVelocity;
		this.datumVelocity = datumVelocity;
		this.params = params;
	}

	public ExecutionFlags getResult() { return result; }

	protected float correction(float time, double velocity)
	{
		// E.g. 20 ms at a surface velocity of 1500 gives 30 m; at a datum velocity of 2000 that is
		// 15 ms, so the correction is -5 ms.
		double thickness = time * surfaceVelocity / 1000.0;
		return (float) (1000.0 * thickness / velocity - time);
	}

	public void run(ITraceTable table, ITraceTableScannerMonitor monitor, boolean writeOutput) throws Exception
	{
		this.table = table;
		input = table.column_indexOfColumn(column);
		output = table.column_exists(outputName) ? table.column_indexOfColumn(outputName) : table.column_append(outputName, DataType.Float);
		inline = table.column_indexOfColumn(Tools_Ensemble.InlineColumn);
		crossline = table.column_indexOfColumn(Tools_Ensemble.CrosslineColumn);
		// A fresh result for each run, so points from an earlier run are dropped.
		result = new ExecutionFlags(RefractionModel.getInstance().gridConversion());
		long rows = table.rowCount();
		for (long row = 0; row < rows; row++)
		{
			float time = table.getFloat(row, input);
			// Negative times add no point and write no output.
			if (time < 0)
				continue;
			// Without writeOutput the column is still found or appended, but its values are left
			// as they are.
			if (writeOutput)
				table.putFloat(row, output, correction(time, datumVelocity));
			int il = table.getInt(row, inline), cl = table.getInt(row, crossline);
			result.addPoint(result.getWorldX(il, cl), result.getWorldY(il, cl), time, 1f);
			if (monitor != null && row % 10000 == 0)
				monitor.setPercentDone(100.0 * row / rows);
		}
		result.finish();
		table.saveCurrentSection();
	}

	public void finish() throws Exception
	{
		float[][] velocity = result.getValues();
		for (long row = 0; row < table.rowCount(); row++)
		{
			// Offsets into the value grid from its minimum inline and crossline, e.g. inline 105
			// with minimum 100 is row 5.
			int r = table.getInt(row, inline) - result.inlineMin(), c = table.getInt(row, crossline) - result.crosslineMin();
			float time = table.getFloat(row, input);
			// Outside the grid, with a non-positive velocity or with a negative time, the value
			// already in the column stays.
			if (r >= 0 && c >= 0 && r < velocity.length && c < velocity[r].length && velocity[r][c] > 0 && time >= 0)
				table.putFloat(row, output, correction(time, velocity[r][c]));
		}
		table.saveCurrentSection();
	}
}
