package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

// The picks of each shot in a file of its own (named by the shot id) in a directory: of the open project, or of
// the given project context into outputPath; with append, the lines are added to files that are there already.
public class ExportJob extends DirectoryExport
{
	public RefractionModel context;
	public boolean append = true;
	public String outputPath;

	@Override
	protected RefractionModel model()
	{
		return context != null ? context : super.model();
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		if (outputPath != null)
			directory = outputPath;
		if (context == null)
			return super.execute(monitor);
		try
		{
			new File(directory).mkdirs();
			Table_Abstract shots = context.shotTable();
			for (int row = 0; row < shots.row_count(); row++)
			{
				int id = shots.getInt(row, 0);
				Ensemble ensemble = new Ensemble();
				context.ensemble_Shot(ensemble, id, false);
				try (PrintWriter out = new PrintWriter(new FileWriter(new File(directory, id + ".txt"), append)))
				{
					writeTraces(out, ensemble, id, false);
				}
				progress(monitor, row + 1, shots.row_count());
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			return false;
		}
	}
}
