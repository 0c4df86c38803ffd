package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.io.PrintWriter;
import java.util.ArrayList;

// What the picking exports share: the shots to export (all, or those inside the selection polygon) and their picks.
public abstract class PickExport extends BaseAction
{
	public boolean useSelection = false;
	public CurvePaintable selection;

	// The rows of the shot table to export.
	protected ArrayList<Integer> shotRows() throws Exception
	{
		Table_Abstract shots = RefractionModel.getInstance().shotTable();
		int x = shots.column_indexOfColumn(Tools_Ensemble.XColumn), y = shots.column_indexOfColumn(Tools_Ensemble.YColumn);
		ArrayList<Integer> rows = new ArrayList<Integer>();
		for (int row = 0; row < shots.row_count(); row++)
			if (!useSelection || selection == null || selection.contains(shots.getDouble(row, x), shots.getDouble(row, y)))
				rows.add(row);
		return rows;
	}

	protected int shotId(int row)
	{
		Table_Abstract shots = RefractionModel.getInstance().shotTable();
		return shots.getInt(row, shots.column_indexOfColumn(Tools_Ensemble.KeyColumn));
	}

	// The traces of a shot without samples.
	protected Ensemble loadShot(int shotId) throws Exception
	{
		Ensemble ensemble = new Ensemble();
		RefractionModel.getInstance().ensemble_Shot(ensemble, shotId, false);
		return ensemble;
	}

	protected static double header(EnsembleTrace trace, int index)
	{
		return index < 0 ? -9999.0 : trace.header().getDouble(index);
	}

	// One line per trace: receiver, offset and each pick; with shotColumns the shot and both locations lead.
	protected static void writeTraces(PrintWriter out, Ensemble ensemble, int shotId, boolean shotColumns)
	{
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int receiver = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.KeyColumn);
		int sx = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.XColumn);
		int sy = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.YColumn);
		int rx = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.XColumn);
		int ry = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.YColumn);
		int offset = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, Tools_Ensemble.OffsetColumn);
		EnsembleFirstBreakPickPlotData picks = ensemble.pickPlotData();
		int[] pickIndex = new int[picks.size()];
		for (int p = 0; p < pickIndex.length; p++)
			pickIndex[p] = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, picks.getEntry(p).name);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			StringBuilder line = new StringBuilder();
			if (shotColumns)
				line.append(shotId).append(' ').append(header(trace, sx)).append(' ').append(header(trace, sy)).append(' ');
			line.append((long) header(trace, receiver));
			if (shotColumns)
				line.append(' ').append(header(trace, rx)).append(' ').append(header(trace, ry));
			line.append(' ').append(header(trace, offset));
			for (int index : pickIndex)
				line.append(' ').append(header(trace, index));
			out.println(line);
		}
	}

	protected static void progress(IProgressMonitor monitor, int done, int count)
	{
		if (monitor != null)
			monitor.setPercentDone(100.0 * done / Math.max(1, count));
	}
}
