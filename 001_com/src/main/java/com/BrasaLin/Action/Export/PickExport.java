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

	// the project whose shots and stations are written
	protected RefractionModel model()
	{
		return RefractionModel.getInstance();
	}

	protected int shotId(int row)
	{
		return RefractionModel.getInstance().shotTable().getInt(row, 0);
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

	protected static double value(Table_Abstract table, int row, int column)
	{
		return row < 0 || column < 0 ? -9999.0 : table.getDouble(row, column);
	}

	// One line per trace: receiver, offset and each pick; with shotColumns the shot and both locations lead. The
	// receiver is the trace's value of the receiver table's key column; the locations come from the station tables.
	protected void writeTraces(PrintWriter out, Ensemble ensemble, int shotId, boolean shotColumns)
	{
		RefractionModel model = model();
		Table_Abstract shots = model.shotTable(), receivers = model.receiverTable();
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int receiver = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, receivers.column_name(0));
		int shot = model.shotIndexMap().get(shotId);
		int sx = shots.column_indexOfColumn(Tools_Ensemble.XColumn), sy = shots.column_indexOfColumn(Tools_Ensemble.YColumn);
		int rx = receivers.column_indexOfColumn(Tools_Ensemble.XColumn), ry = receivers.column_indexOfColumn(Tools_Ensemble.YColumn);
		int offset = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, Tools_Ensemble.OffsetColumn);
		EnsembleFirstBreakPickPlotData picks = ensemble.pickPlotData();
		int[] pickIndex = new int[picks.size()];
		for (int p = 0; p < pickIndex.length; p++)
			pickIndex[p] = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, picks.getEntry(p).name);
		for (int i = 0; i < ensemble.traceCount(); i++)
		{
			EnsembleTrace trace = ensemble.trace(i);
			int station = receiver < 0 ? -1 : model.receiverIndexMap().get((int) header(trace, receiver));
			StringBuilder line = new StringBuilder();
			if (shotColumns)
				line.append(shotId).append(' ').append(value(shots, shot, sx)).append(' ').append(value(shots, shot, sy)).append(' ');
			line.append((long) header(trace, receiver));
			if (shotColumns)
				line.append(' ').append(value(receivers, station, rx)).append(' ').append(value(receivers, station, ry));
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
