/*
 * Asks for a velocity and an intercept, plus an offset range when limited. For each trace in range
 * it overwrites the pick column with 1000 * |offset| / velocity + intercept, creating the column
 * when missing. Traces outside the range keep their old picks.
 */
package com.BrasaLin;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

// Fills the pick column with modelled first breaks: offset / velocity + intercept (ms);
// limited to an offset range when made with limited set.
public class PickModel
{
	public static final String OffsetColumn = "Offset";
	protected final boolean limited;
	protected CalibrationDialog dialog;
	public boolean picksChanged = false;

	public PickModel(boolean limited)
	{
		this.limited = limited;
	}

	public void run()
	{
		picksChanged = false;
		try
		{
			if (dialog == null)
				dialog = limited ? new CalibrationDialog(null, "", "", "", "", "") : new CalibrationDialog(null, "", "", "");
			dialog.showDialog();
			if (!dialog.accepted)
				return;
			double velocity = dialog.getValue(0, 2000.0, 100.0, 10000.0);
			double intercept = dialog.getValue(1, 0.0, -1000.0, 1000.0);
			double minOffset = limited ? dialog.getValue(2, 0.0, 0.0, 1.0e6) : 0.0;
			// Without a limit the range runs from 0 to the largest double, so every trace
			// qualifies.
			double maxOffset = limited ? dialog.getValue(3, 1.0e6, minOffset, 1.0e6) : Double.MAX_VALUE;
			ITraceTable table = RefractionModel.getInstance().traceData().traceTable();
			int pick = PickSession.pickColumn(table, true);
			int offsetColumn = table.column_indexOfColumn(OffsetColumn);
			for (long row = 0; row < table.rowCount(); row++)
			{
				// The absolute offset gives traces on both sides of the shot the same time, e.g.
				// offset -1500 at velocity 2000 with intercept 10 gives 1000*1500/2000 + 10 = 760
				// ms.
				double offset = Math.abs(table.getFloat(row, offsetColumn));
				if (offset >= minOffset && offset <= maxOffset)
					table.putFloat(row, pick, (float)(1000.0 * offset / velocity + intercept));
			}
			table.saveCurrentSection();
			picksChanged = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
