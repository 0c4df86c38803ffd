/*
 * Keeps one shared editor whose dialog asks for a time shift and a time window. It then rewrites
 * every row of the pick column: each pick is shifted and becomes the no-pick value if it falls
 * outside the window. picksChanged tells the caller afterwards whether the table was rewritten.
 */
package com.BrasaLin;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

// Edits the picks of the pick column: shifts them and removes those outside a time window.
public class PickEditor
{
	protected static PickEditor instance;
	protected CalibrationDialog dialog;
	public boolean picksChanged = false;

	public static PickEditor getInstance()
	{
		if (instance == null)
			instance = new PickEditor();
		return instance;
	}

	// column: the pick column to edit, or null for the current one
	public void run(String column)
	{
		picksChanged = false;
		try
		{
			if (column != null)
				PickSession.pickColumn = column;
			if (dialog == null)
				dialog = new CalibrationDialog(null, "", "", "", "");
			dialog.showDialog(PickSession.pickColumn);
			if (!dialog.accepted)
				return;
			double shift = dialog.getValue(0, 0.0, -10000.0, 10000.0);
			double minimum = dialog.getValue(1, 0.0, -100000.0, 100000.0);
			// The minimum is passed as the lower bound for the maximum, so the window is meant to
			// run from minimum upwards.
			double maximum = dialog.getValue(2, 100000.0, minimum, 100000.0);
			ITraceTable table = RefractionModel.getInstance().traceData().traceTable();
			int pick = PickSession.pickColumn(table, false);
			for (long row = 0; row < table.rowCount(); row++)
			{
				float time = table.getFloat(row, pick);
				// Rows without a pick stay untouched, so the shift never turns the no-pick marker
				// into a time.
				if (time == PickSession.NoPick)
					continue;
				time += (float)shift;
				// Example: pick 120, shift -30 and window 100..500 give 90, which is below the
				// minimum, so the pick is removed.
				table.putFloat(row, pick, time < minimum || time > maximum ? PickSession.NoPick : time);
			}
			table.saveCurrentSection();
			picksChanged = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
