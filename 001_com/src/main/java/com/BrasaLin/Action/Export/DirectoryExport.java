package com.BrasaLin.Action.Export;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

// The picks of each shot in a file of its own, named by the shot id, in a directory.
public class DirectoryExport extends PickExport
{
	public String directory;

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			new File(directory).mkdirs();
			ArrayList<Integer> rows = shotRows();
			for (int i = 0; i < rows.size(); i++)
			{
				int id = shotId(rows.get(i));
				try (PrintWriter out = new PrintWriter(new File(directory, id + ".txt")))
				{
					writeTraces(out, loadShot(id), id, false);
				}
				progress(monitor, i + 1, rows.size());
			}
			return true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return false; }
	}
}
