package com.BrasaLin.Action.Refraction.HybridGliDt;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIRunner;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;

// Runs the selected hybrid GLI / delay-time project over every shot, whose gather takes the positions of its shot and
// receivers from the station tables: each trace's delay of the layers at its shot and receiver goes to the trace
// table's shift column. A project name selects that project first; the selected project's folder is made if it is new.
public class HybridGliAction extends BaseAction
{
	public static final String ProjectKey = "Project", ShotsKey = "Shots", ReceiversKey = "Receivers";

	public boolean execute(IProgressMonitor monitor)
	{
		RefractionModel model = RefractionModel.getInstance();
		HybridGLIRunner runner = model.getHybridGliRunner();
		String name = parameters.string_get(ProjectKey, "");
		if (name.length() > 0)
			runner.selectProject(name, -9999);
		Table_Abstract shots = model.shotTable();
		ITraceTable traces = model.traceTable();
		if (shots == null || traces == null)
			return false;
		new File(runner.projectFolder()).mkdirs();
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
				addPositions(ensemble, shots, model.shotIndexMap(), Tools_Ensemble.ShotTable);
				addPositions(ensemble, model.receiverTable(), model.receiverIndexMap(), Tools_Ensemble.ReceiverTable);
				runner.run(ensemble, atShots, true, false, atReceivers);
				traces.mergeHeaderValue(ensemble, HybridGLIRunner.ShiftColumn);
			}
			catch (Exception e) { ExceptionMonitor.add(e); }
			setPercentDone(100.0 * (row + 1) / rows);
		}
		model.update();
		return true;
	}

	// the key, X and Y of each trace's station (the row of its key in the station table) as the gather's entries of that table
	public static void addPositions(Ensemble ensemble, Table_Abstract stations, HashMap_Integer rows, String table) throws Exception
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int key = dictionary.getEntryIndex(Tools_Ensemble.TraceTable, stations.column_name(0));
		int id = dictionary.addEntry(table, Tools_Ensemble.KeyColumn, DataType.Int);
		int x = dictionary.addEntry(table, Tools_Ensemble.XColumn, DataType.Double), y = dictionary.addEntry(table, Tools_Ensemble.YColumn, DataType.Double);
		int cx = stations.column_indexOfColumn(Tools_Ensemble.XColumn), cy = stations.column_indexOfColumn(Tools_Ensemble.YColumn);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract header = ensemble.trace(t).header();
			header.putInt(id, header.getInt(key));
			int row = rows.get(header.getInt(key));
			if (row >= 0)
			{
				header.putDouble(x, stations.getDouble(row, cx));
				header.putDouble(y, stations.getDouble(row, cy));
			}
		}
	}
}
