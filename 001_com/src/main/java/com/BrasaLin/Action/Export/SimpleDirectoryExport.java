package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;

// The shot and receiver tables of the project as tab-separated text files in a directory, named by the tables.
public class SimpleDirectoryExport extends BaseAction
{
	public String directory;

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			new File(directory).mkdirs();
			RefractionModel model = RefractionModel.getInstance();
			Table_Abstract[] tables = { model.shotTable(), model.receiverTable() };
			for (int i = 0; i < tables.length; i++)
			{
				tables[i].exportColumn(new File(directory, tables[i].name() + ".txt").getPath());
				if (monitor != null)
					monitor.setPercentDone(50.0 * (i + 1));
			}
			return true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return false; }
	}
}
