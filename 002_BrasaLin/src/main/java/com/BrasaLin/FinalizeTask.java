package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.RefractionModel;

// Last task of a queue: saves the project and reloads what its panels show.
public class FinalizeTask extends AbstractWorkerTask
{
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			model.save();
			model.refresh();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
}
