/*
 * For each row of the model's trace table, looks up the shot and receiver rows through the model's
 * key-to-row maps. It then writes the straight-line distance and the azimuth into columns that are
 * reused or appended. Rows are written in place, and the current section is saved at the end, even
 * after a cancel. Exceptions become the error message and false.
 */
package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

// fills the offset and azimuth (radians from north) columns of the trace table from the shot and receiver locations
public class TraceTableOffsets extends BaseAction
{
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			ITraceTable traces = model.getTraceData().traceTable();
			Table_Abstract shots = model.shotTable(), receivers = model.receiverTable();
			// The trace table's key columns carry the names of the first columns of the shot and
			// receiver tables.
			int shotKey = traces.column_indexOfColumn(shots.column_name(0)), receiverKey = traces.column_indexOfColumn(receivers.column_name(0));
			int sx = shots.column_indexOfColumn(Tools_Ensemble.XColumn), sy = shots.column_indexOfColumn(Tools_Ensemble.YColumn);
			int rx = receivers.column_indexOfColumn(Tools_Ensemble.XColumn), ry = receivers.column_indexOfColumn(Tools_Ensemble.YColumn);
			if (shotKey < 0 || receiverKey < 0 || sx < 0 || sy < 0 || rx < 0 || ry < 0)
			{
				errorMessage = "no shot or receiver locations";
				return false;
			}
			int offset = traces.column_exists(Tools_Ensemble.OffsetColumn) ? traces.column_indexOfColumn(Tools_Ensemble.OffsetColumn) : traces.column_append(Tools_Ensemble.OffsetColumn, DataType.Float);
			int azimuth = traces.column_exists(Tools_Ensemble.AzimuthColumn) ? traces.column_indexOfColumn(Tools_Ensemble.AzimuthColumn) : traces.column_append(Tools_Ensemble.AzimuthColumn, DataType.Float);
			HashMap_Integer shotRows = model.shotIndexMap(), receiverRows = model.receiverIndexMap();
			long count = traces.rowCount();
			for (long row = 0; row < count && !cancelled; row++)
			{
				// A negative row from either map leaves that trace's offset and azimuth as they
				// were.
				int s = shotRows.get(traces.getInt(row, shotKey)), r = receiverRows.get(traces.getInt(row, receiverKey));
				if (s < 0 || r < 0)
					continue;
				double dx = receivers.getDouble(r, rx) - shots.getDouble(s, sx), dy = receivers.getDouble(r, ry) - shots.getDouble(s, sy);
				// atan2(dx, dy) measures from north (+Y) toward east (+X): a receiver due east
				// gives π/2, one due west gives -π/2, turned into 3π/2 below.
				double angle = Math.atan2(dx, dy);
				traces.putFloat(row, offset, (float) Math.sqrt(dx * dx + dy * dy));
				traces.putFloat(row, azimuth, (float) (angle < 0 ? angle + 2 * Math.PI : angle));
				// Progress is set only every 10000 rows, starting with row 0.
				if (row % 10000 == 0)
					monitor.setPercentDone(100.0 * row / count);
			}
			traces.saveCurrentSection();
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
