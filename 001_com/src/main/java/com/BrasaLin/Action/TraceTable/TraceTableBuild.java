/*
 * Reads three limits from the model's parameters and pairs shots with receivers by their X/Y
 * distance into an in-memory table of shot key, receiver key and offset. That table is then
 * written as a new huge trace table in the project's trace folder, and the model reloads it.
 * Missing location columns end the run with a message; any exception becomes the error message and
 * false.
 */
package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;

// builds the project's trace table from its shot and receiver tables within the limits of the picking menu: a trace
// for each receiver up to the trace increment (the farthest offset) from a shot, the shots at least the shot spacing
// apart, no more traces than the trace count; the project then reads the new table
public class TraceTableBuild extends BaseAction
{
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			ParameterTree limits = model.getParameters();
			// Defaults used when a limit is not set: 5000 for the farthest offset, 1000 for the
			// shot spacing, 30000 traces.
			double increment = limits.double_get(RefractionModel.TraceIncrementKey, 5000.0);
			double spacing = limits.double_get(RefractionModel.ShotSpacingKey, 1000.0);
			double count = limits.double_get(RefractionModel.TraceCountKey, 30000.0);
			Table_Abstract shots = model.shotTable(), receivers = model.receiverTable();
			int sx = shots.column_indexOfColumn(Tools_Ensemble.XColumn), sy = shots.column_indexOfColumn(Tools_Ensemble.YColumn);
			int rx = receivers.column_indexOfColumn(Tools_Ensemble.XColumn), ry = receivers.column_indexOfColumn(Tools_Ensemble.YColumn);
			if (sx < 0 || sy < 0 || rx < 0 || ry < 0)
			{
				errorMessage = "no shot or receiver locations";
				return false;
			}
			Table_Abstract rows = new Table_Memory();
			rows.column_append(shots.column_name(0), DataType.Int);
			rows.column_append(receivers.column_name(0), DataType.Int);
			rows.column_append(Tools_Ensemble.OffsetColumn, DataType.Float);
			// Starting at NaN makes the first distance NaN, and NaN < spacing is false, so the
			// first shot is always kept.
			double lastX = Double.NaN, lastY = Double.NaN;
			for (int s = 0; s < shots.row_count() && rows.row_count() < count && !cancelled; s++)
			{
				double x = shots.getDouble(s, sx), y = shots.getDouble(s, sy);
				// The distance is to the last kept shot, not the previous row: with spacing 1000,
				// shots at X 0, 600 and 1200 keep 0 and 1200. A skipped shot also skips the
				// progress update.
				if (Math.hypot(x - lastX, y - lastY) < spacing)
					continue;
				lastX = x;
				lastY = y;
				for (int r = 0; r < receivers.row_count() && rows.row_count() < count; r++)
				{
					double offset = Math.hypot(receivers.getDouble(r, rx) - x, receivers.getDouble(r, ry) - y);
					if (offset > increment)
						continue;
					int row = rows.row_increment();
					rows.putInt(row, 0, shots.getInt(s, 0));
					rows.putInt(row, 1, receivers.getInt(r, 0));
					rows.putFloat(row, 2, (float) offset);
				}
				monitor.setPercentDone(100.0 * (s + 1) / shots.row_count());
			}
			File folder = new File(model.projectPath() + RefractionModel.TraceFolder);
			folder.mkdirs();
			String name = model.getTraceData() != null ? model.getTraceData().traceTable().name() : Tools_Ensemble.TraceTable;
			model.closeTraceTable();
			TraceTable_Huge table = new TraceTable_Huge(folder.getPath(), name, rows, 8);
			table.appendTable(rows);
			table.finishedAppending(null);
			model.reloadTraceTable();
			// A cancelled run still writes and reloads the partial table but reports false.
			return !cancelled;
		}
		catch (Exception e)
		{
			errorMessage = String.valueOf(e.getMessage());
			hasError = true;
			return false;
		}
	}
}
