package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.History;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;
import java.util.HashMap;

// The delay-time model of the project: its settings (as the wizard pages set them), its refractor table
// (kept in the project folder) and per refractor a map grid of time corrections fitted to the picks.
// It predicts the first-break times of an ensemble's traces from the delay times in their headers.
public class DelayTimeModel
{
	public enum DelayChange
	{
		Nothing,
		ModifyWeathering,
		ModifyElevations
	}

	public static final String StorageFile = "DelayTimes.txt", TimeColumn = "DelayTime", LayerColumn = "DelayLayer";
	public static final float NoValue = -9999.0F;

	protected static int[] flags = null;

	public static int[] getFlags() { return flags; }

	// ---- settings ------------------------------------------------------------------------------

	public String name = "";
	public DelayChange change = DelayChange.Nothing;
	public boolean weatheringEnabled = false, elevationEnabled = false, altElevationEnabled = false;
	public int elevationOption = 0;
	public final String primaryPage = "Primary", pulsePage = "Pulse", triggerPage = "Trigger", modePage = "Mode", listPage = "List", timePage = "Time";
	public String selectedPage = primaryPage;
	public RefractionModel refractionSettings = null;
	public String target = "", source = "", inputColumn = "", outputColumn = "", selectedColumnLabel = "";
	public String polygon = "";
	public boolean enabled = true, useSource = false, usesTrigger = false, valid = true;
	public boolean useElevation = false, useDelayTime = false, useVelocity = true;
	public double frequency = 1000.0, start = 0, end = 0, offset = 0, lowCut = 1000.0, highCut = 1000.0;
	public PolygonUsage filterUsage = PolygonUsage.NotUsed, startUsage = PolygonUsage.NotUsed, offsetUsage = PolygonUsage.NotUsed, polygonUsage = PolygonUsage.NotUsed;
	public int triggerMode = 0, columnSetCount = 0, columnNumber = 0, errorCode = 0;

	public String getSummary()
	{
		return name + " (" + getDelaySteps().getCount() + ")";
	}

	// ---- refractor table -----------------------------------------------------------------------

	protected DelayTimeFile steps = null;
	protected DelayTimeFile saved = new DelayTimeFile();
	protected long readTime = -1;
	protected boolean active = false;
	protected HashMap<Integer, LayerGrid> grids = new HashMap<Integer, LayerGrid>();

	public String getStoragePath()
	{
		return RefractionModel.getInstance().projectPath() + StorageFile;
	}

	// the refractor table, read from the project folder the first time and again whenever that file changed
	public DelayTimeFile getDelaySteps()
	{
		if (steps == null)
			steps = new DelayTimeFile();
		if (new File(getStoragePath()).lastModified() != readTime)
			reloadSaved();
		return steps;
	}

	// the table as it was last read or saved
	public DelayTimeFile getDefaults() { return new DelayTimeFile(saved); }

	public void applyTable(DelayTimeFile table)
	{
		getDelaySteps().setEntries(table);
		invalidate();
	}

	public void saveChanges() throws Exception
	{
		getDelaySteps().save(getStoragePath());
		saved = new DelayTimeFile(steps);
		readTime = new File(getStoragePath()).lastModified();
	}

	public void discardChanges()
	{
		getDelaySteps().setEntries(saved);
		invalidate();
	}

	public void reset() { discardChanges(); }

	public void reloadSaved()
	{
		readTime = new File(getStoragePath()).lastModified();
		try
		{
			getDelaySteps().load(getStoragePath());
		}
		catch (Exception e)
		{
			com.SoldeBex.Shared.ExceptionMonitor.add(e);
		}
		saved = new DelayTimeFile(steps);
	}

	// the refractors changed: the correction grids fitted to the old ones go
	public void invalidate()
	{
		grids.clear();
	}

	// saves the table and the correction grids to the project folder
	public void commit() throws Exception
	{
		saveChanges();
		for (LayerGrid grid : grids.values())
			grid.save(RefractionModel.getInstance().projectPath() + "DelayGrid" + grid.layer + ".txt");
	}

	public History getHistory() { return RefractionModel.getInstance().getHistory(); }

	// every trace of the project takes its predicted time and refractor from the applied table, in the trace table
	public void processAll()
	{
		RefractionModel project = RefractionModel.getInstance();
		Table_Abstract shots = project.shotTable();
		ITraceTable traces = project.traceTable();
		if (shots == null || traces == null)
			return;
		Ensemble ensemble = new Ensemble();
		for (int row = 0; row < shots.row_count(); row++)
			try
			{
				project.ensemble_Shot(ensemble, shots.getInt(row, 0), false);
				if (ensemble.traceCount() < 1)
					continue;
				process(ensemble, true, true, true, true, false);
				traces.mergeHeaderValue(ensemble, TimeColumn);
				traces.mergeHeaderValue(ensemble, LayerColumn);
			}
			catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// the predicted times in the trace table were made with the table before: each goes back to none, its refractor too
	public void resetWorkFlags()
	{
		try
		{
			ITraceTable traces = RefractionModel.getInstance().traceTable();
			if (traces == null || !traces.column_exists(TimeColumn) || !traces.column_exists(LayerColumn))
				return;
			int time = traces.column_indexOfColumn(TimeColumn), layer = traces.column_indexOfColumn(LayerColumn);
			for (long row = 0; row < traces.rowCount(); row++)
			{
				traces.putFloat(row, time, NoValue);
				traces.putInt(row, layer, 0);
			}
			traces.saveCurrentSection();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// each trace of the trace table takes the refractor of the applied table that its offset falls in, for the runs to come
	public void updateWorkFlags()
	{
		try
		{
			ITraceTable traces = RefractionModel.getInstance().traceTable();
			if (traces == null || !traces.column_exists(Tools_Ensemble.OffsetColumn))
				return;
			int offset = traces.column_indexOfColumn(Tools_Ensemble.OffsetColumn);
			int layer = traces.column_exists(LayerColumn) ? traces.column_indexOfColumn(LayerColumn) : traces.column_append(LayerColumn, DataType.Int);
			DelayTimeFile table = getDelaySteps();
			for (long row = 0; row < traces.rowCount(); row++)
				traces.putInt(row, layer, table.findBin(0, 0, Math.abs(traces.getFloat(row, offset))));
			traces.saveCurrentSection();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// ---- correction grids ----------------------------------------------------------------------

	// a sparse map grid of time corrections (ms) with the sums of the residuals observed in each cell
	public static class LayerGrid
	{
		public static class Cell
		{
			public double value, sum, weight;
			public int hits;
		}

		public int layer;
		public String name = "";
		public double cellSize = 100;
		public HashMap<Long, Cell> cells = new HashMap<Long, Cell>();

		public LayerGrid(int layer) { this.layer = layer; }

		protected long key(int ix, int iy) { return ((long) ix << 32) ^ (iy & 0xffffffffL); }

		public Cell cell(double x, double y, boolean create)
		{
			long k = key((int) Math.floor(x / cellSize), (int) Math.floor(y / cellSize));
			Cell c = cells.get(k);
			if (c == null && create)
			{
				c = new Cell();
				cells.put(k, c);
			}
			return c;
		}

		public double valueAt(double x, double y)
		{
			Cell c = cell(x, y, false);
			return c == null ? 0 : c.value;
		}

		// replaces each value by the mean of the values within radius cells around it
		public void applySmoothing(double radius)
		{
			int r = (int) Math.round(radius);
			HashMap<Long, Double> smoothed = new HashMap<Long, Double>();
			for (Long k : cells.keySet())
			{
				int ix = (int) (k >> 32), iy = (int) (long) k;
				double sum = 0;
				int n = 0;
				for (int dx = -r; dx <= r; dx++)
					for (int dy = -r; dy <= r; dy++)
					{
						Cell c = cells.get(key(ix + dx, iy + dy));
						if (c != null)
						{
							sum += c.value;
							n++;
						}
					}
				smoothed.put(k, sum / n);
			}
			for (Long k : smoothed.keySet())
				cells.get(k).value = smoothed.get(k);
		}

		public void save(String fileName) throws Exception
		{
			try (java.io.PrintWriter out = new java.io.PrintWriter(fileName))
			{
				for (Long k : cells.keySet())
					out.println((int) (k >> 32) + " " + (int) (long) k + " " + cells.get(k).value);
			}
		}
	}

	// while active, the correction grids take part in the predicted times
	public void setActive(boolean active) { this.active = active; }

	public LayerGrid getLayerGrid(int layer, String name)
	{
		LayerGrid grid = grids.get(layer);
		if (grid == null)
		{
			grid = new LayerGrid(layer);
			grids.put(layer, grid);
		}
		grid.name = name;
		return grid;
	}

	// clears the residuals gathered for a layer
	public void resetLayer(int layer)
	{
		for (LayerGrid.Cell c : getLayerGrid(layer, "").cells.values())
		{
			c.sum = c.weight = 0;
			c.hits = 0;
		}
	}

	// gathers the residual of a pick of the layer (its time less the shot and receiver delays), shared between
	// the cells of the shot and the receiver; returns what is left of it after the present corrections
	public float addObservation(int layer, double shotX, double shotY, double receiverX, double receiverY, float residual, float weight)
	{
		LayerGrid grid = getLayerGrid(layer, "");
		LayerGrid.Cell s = grid.cell(shotX, shotY, true), r = grid.cell(receiverX, receiverY, true);
		float misfit = (float) (residual - s.value - r.value);
		for (LayerGrid.Cell c : new LayerGrid.Cell[] { s, r })
		{
			c.sum += 0.5 * misfit * weight;
			c.weight += weight;
			c.hits++;
		}
		return misfit;
	}

	// moves each cell with at least minHits picks by the mean residual, by at most maxChange ms
	public void updateLayer(int layer, float maxChange, float minHits)
	{
		for (LayerGrid.Cell c : getLayerGrid(layer, "").cells.values())
		{
			if (c.hits < minHits || c.weight <= 0)
				continue;
			c.value += Math.max(-maxChange, Math.min(maxChange, c.sum / c.weight));
		}
	}

	// ---- prediction ----------------------------------------------------------------------------

	// writes each trace's predicted first-break time (ms) and its refractor into the trace headers:
	// time = shot delay + receiver delay (each when asked) + offset / refractor velocity, plus the corrections
	// of the shot and receiver cells when asked and the model is active. The refractor is the one whose offset
	// range holds the offset (with gate) or the last one starting before it; with allLayers the earliest arrival of all.
	public void process(Ensemble ensemble, boolean useDelays, boolean gate, boolean applyCorrections, boolean reset, boolean allLayers)
	{
		DelayTimeFile table = getDelaySteps();
		DelayTimeMethod.getInstance().prepare(ensemble);
		EnsembleHeaderDictionary d = ensemble.dictionary();
		int timeIndex = d.addEntry(Tools_Ensemble.TraceTable, TimeColumn, DataType.Float);
		int layerIndex = d.addEntry(Tools_Ensemble.TraceTable, LayerColumn, DataType.Int);
		int offsetIndex = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, Tools_Ensemble.OffsetColumn);
		int sx = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.XColumn), sy = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.YColumn);
		int rx = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.XColumn), ry = d.getEntryIndex_ReturnInvalid(Tools_Ensemble.ReceiverTable, Tools_Ensemble.YColumn);
		boolean corrections = applyCorrections && active && sx >= 0 && sy >= 0 && rx >= 0 && ry >= 0;
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			Column_Abstract h = ensemble.trace(t).header();
			if (reset)
			{
				h.putFloat(timeIndex, NoValue);
				h.putInt(layerIndex, 0);
			}
			double off = offsetIndex >= 0 ? Math.abs(h.getDouble(offsetIndex)) : 0;
			int layer = table.findBin(0, 0, off);
			if (layer == 0 && !gate)
			{
				for (int l = 1; l <= table.getCount(); l++)
					if (table.getEntry(l).minOffset <= off)
						layer = l;
			}
			int first = allLayers ? 1 : layer, last = allLayers ? table.getCount() : layer;
			float best = NoValue;
			int bestLayer = 0;
			for (int l = Math.max(1, first); l <= last && l < Ensemble.MaxDelayLayers; l++)
			{
				double v = 0.5 * (h.getDouble(ensemble.shotVelocityIndices[l]) + h.getDouble(ensemble.recvVelocityIndices[l]));
				if (!(v > 0))
					v = table.getEntry(l).velocity;
				if (!(v > 0))
					continue;
				double time = 1000.0 * off / v;
				if (useDelays)
					time += h.getDouble(ensemble.shotDelayIndices[l]) + h.getDouble(ensemble.recvDelayIndices[l]);
				if (corrections && grids.containsKey(l))
					time += grids.get(l).valueAt(h.getDouble(sx), h.getDouble(sy)) + grids.get(l).valueAt(h.getDouble(rx), h.getDouble(ry));
				if (bestLayer == 0 || time < best)
				{
					best = (float) time;
					bestLayer = l;
				}
			}
			if (bestLayer > 0)
			{
				h.putFloat(timeIndex, best);
				h.putInt(layerIndex, bestLayer);
			}
		}
	}
}
