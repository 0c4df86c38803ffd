/*
 * Writes the picks of the selected shots to one text file. For each row from shotRows it writes a
 * header line with the shot id, the shot's x and y from the shot table and its trace count, then
 * writeTraces' lines for that shot without the shot columns. Progress rises by one shot at a time,
 * and any failure is logged and returns false.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.PrintWriter;
import java.util.ArrayList;

// The picks of the shots in one text file: a record per shot ("shot id x y traces") followed by its traces.
public class FileExport extends PickExport
{
	public String fileName;

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try (PrintWriter out = new PrintWriter(fileName))
		{
			Table_Abstract shots = RefractionModel.getInstance().shotTable();
			int x = shots.column_indexOfColumn(Tools_Ensemble.XColumn), y = shots.column_indexOfColumn(Tools_Ensemble.YColumn);
			ArrayList<Integer> rows = shotRows();
			for (int i = 0; i < rows.size(); i++)
			{
				int row = rows.get(i), id = shotId(row);
				com.SoldeBex.Ensemble.Ensemble ensemble = loadShot(id);
				out.println(id + " " + shots.getDouble(row, x) + " " + shots.getDouble(row, y) + " " + ensemble.traceCount());
				writeTraces(out, ensemble, id, false);
				progress(monitor, i + 1, rows.size());
			}
			return true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return false; }
	}
}
