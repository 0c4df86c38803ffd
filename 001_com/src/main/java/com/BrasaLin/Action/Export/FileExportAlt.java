package com.BrasaLin.Action.Export;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.PrintWriter;
import java.util.ArrayList;

// The picks of the shots in one flat text file: a line per shot-receiver pair with both locations.
public class FileExportAlt extends PickExport
{
	public String fileName;

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try (PrintWriter out = new PrintWriter(fileName))
		{
			ArrayList<Integer> rows = shotRows();
			for (int i = 0; i < rows.size(); i++)
			{
				int id = shotId(rows.get(i));
				writeTraces(out, loadShot(id), id, true);
				progress(monitor, i + 1, rows.size());
			}
			return true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return false; }
	}
}
