/*
 * Flags suspicious picks in the project's trace table. It reads the limits stored by QcAction and
 * checks the pick column named by AppContext against the offset column row by row, writing 1 or 0
 * into the QC column, which it adds as Int if missing. The section is saved at the end, and
 * cancellation stops the pass early.
 */
package com.BrasaLin.Action.QC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.AppContext;
import com.BrasaLin.Refraction.RefractionModel;

// flags (1 in the QC column) each pick of the trace table slower than the minimum apparent velocity or later than the maximum time
public class QualityCheck extends BaseAction
{
	public static final String FlagColumn = "QC";

	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			ParameterTree settings = model.getParameters().ParameterTree_get(QcAction.SettingsKey);
			double minimumVelocity = settings.double_get(QcAction.MinVelocityKey, 100), maximumTime = settings.double_get(QcAction.MaxTimeKey, 150);
			boolean limitTime = settings.bool_get(QcAction.MaxTimeEnabledKey, false);
			ITraceTable traces = model.getTraceData().traceTable();
			String pickName = AppContext.getInstance().pickColumn;
			if (!traces.column_exists(pickName) || !traces.column_exists(Tools_Ensemble.OffsetColumn))
			{
				// A missing pick or offset column makes the action fail with the pick column's
				// name as its message.
				errorMessage = pickName;
				return false;
			}
			int pick = traces.column_indexOfColumn(pickName), offset = traces.column_indexOfColumn(Tools_Ensemble.OffsetColumn);
			int flag = traces.column_exists(FlagColumn) ? traces.column_indexOfColumn(FlagColumn) : traces.column_append(FlagColumn, DataType.Int);
			long count = traces.rowCount();
			for (long row = 0; row < count && !cancelled; row++)
			{
				float time = traces.getFloat(row, pick);
				// Apparent velocity is 1000 * offset / time. Example: offset 50 at time 400 gives
				// 125, above the default minimum of 100, so the pick is flagged only if the time
				// limit is on, since 400 exceeds 150. Picks at zero or below are never flagged.
				boolean bad = time > 0 && (1000.0 * traces.getFloat(row, offset) / time < minimumVelocity || (limitTime && time > maximumTime));
				traces.putInt(row, flag, bad ? 1 : 0);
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
