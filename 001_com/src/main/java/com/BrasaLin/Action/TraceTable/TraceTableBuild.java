package com.BrasaLin.Action.TraceTable;

import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

// rebuilds the indexes of the project's trace table and reloads it
public class TraceTableBuild extends BaseAction
{
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			if (model.getTraceData() == null)
			{
				errorMessage = "no trace table";
				return false;
			}
			monitor.setMessage_Level1(model.projectName());
			model.getTraceData().recreateIndexers();
			model.reloadTraceTable();
			monitor.setPercentDone(100);
			return true;
		}
		catch (Exception e)
		{
			errorMessage = String.valueOf(e.getMessage());
			hasError = true;
			return false;
		}
	}
}
