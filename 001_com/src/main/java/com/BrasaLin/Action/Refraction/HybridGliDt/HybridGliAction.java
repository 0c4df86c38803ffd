package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIRunner;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;

// Runs the selected hybrid GLI / delay-time project over every shot: each trace's delay of the layers at its shot and
// receiver goes to the trace table's shift column. A project name makes that project's folder and selects it first.
public class HybridGliAction extends BaseAction
{
	public static final String ProjectKey = "Project", ShotsKey = "Shots", ReceiversKey = "Receivers";

	public boolean execute(IProgressMonitor monitor)
	{
		RefractionModel model = RefractionModel.getInstance();
		HybridGLIRunner runner = model.getHybridGliRunner();
		String name = parameters.string_get(ProjectKey, "");
		if (name.length() > 0)
		{
			new File(model.projectPath() + HybridGLIRunner.FolderName + File.separator + name).mkdirs();
			runner.selectProject(name, -9999);
		}
		Table_Abstract shots = model.shotTable();
		ITraceTable traces = model.traceTable();
		if (shots == null || traces == null)
			return false;
		boolean atShots = parameters.bool_get(ShotsKey, true), atReceivers = parameters.bool_get(ReceiversKey, true);
		Ensemble ensemble = new Ensemble();
		int rows = shots.row_count();
		for (int row = 0; row < rows && !cancelled; row++)
		{
			try
			{
				model.ensemble_Shot(ensemble, shots.getInt(row, 0), false);
				if (ensemble.traceCount() < 1)
					continue;
				runner.run(ensemble, atShots, true, false, atReceivers);
				traces.mergeHeaderValue(ensemble, HybridGLIRunner.ShiftColumn);
			}
			catch (Exception e) { ExceptionMonitor.add(e); }
			setPercentDone(100.0 * (row + 1) / rows);
		}
		model.update();
		return true;
	}
}
