package com.BrasaLin.Action.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.PickSession;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionModel;

// The picks of a project laid out for the delay-time jobs: the trace table and the indices of the columns they
// read, the survey grid, and the velocities and delay times (ms) of the shots (sources) and receivers for each
// refractor (layer 1 to layerCount, the entries of the delay steps). Stations are indexed by their key (first
// column of the shot or receiver table), which the trace table holds in columns of the same names.
public class DelayTimeData
{
	public TraceTable_Huge traces;
	public ExecutionFlags grid;
	public Stations sources, receivers;
	public int layerCount;
	public int timeColumn, offsetColumn, distanceColumn, layerColumn, statusColumn, sourceColumn, receiverColumn, rowColumn, columnColumn;

	// the open project's data; the layer, kill, inline and crossline columns are added to the trace table when
	// missing; each run gives every trace its layer from the offset ranges of the present delay steps, and the
	// inline and crossline of its midpoint on the run's grid
	public static DelayTimeData prepare(RefractionModel model) throws Exception
	{
		DelayTimeData data = new DelayTimeData();
		DelayTimeModel delays = model.getDelayTimeModel();
		DelayTimeFile steps = delays.getDelaySteps();
		data.layerCount = steps.getCount();
		data.traces = model.getTraceData().traceTable();
		data.sources = new Stations(model.shotTable(), data.layerCount, steps);
		data.receivers = new Stations(model.receiverTable(), data.layerCount, steps);
		data.grid = new ExecutionFlags(model.gridConversion());
		if (data.grid.numInline() == 0)
		{
			data.grid.prepareRangeFinder();
			for (Stations s : new Stations[] { data.sources, data.receivers })
				for (int k = 0; k < s.x.length; k++)
					if (s.present[k])
						data.grid.addToRangeFinder(s.x[k], s.y[k]);
			data.grid.clear();
		}
		TraceTable_Huge t = data.traces;
		data.timeColumn = t.column_indexOfColumn(delays.inputColumn.isEmpty() ? PickSession.pickColumn : delays.inputColumn);
		data.offsetColumn = data.distanceColumn = t.column_indexOfColumn(Tools_Ensemble.OffsetColumn);
		data.sourceColumn = t.column_indexOfColumn(model.shotTable().column_name(0));
		data.receiverColumn = t.column_indexOfColumn(model.receiverTable().column_name(0));
		boolean layers = !t.column_exists(DelayTimeModel.LayerColumn), kill = !t.column_exists(Tools_Ensemble.KillColumn);
		boolean bins = !t.column_exists(Tools_Ensemble.InlineColumn) || !t.column_exists(Tools_Ensemble.CrosslineColumn);
		data.layerColumn = layers ? t.column_append(DelayTimeModel.LayerColumn, DataType.Int) : t.column_indexOfColumn(DelayTimeModel.LayerColumn);
		data.statusColumn = kill ? t.column_append(Tools_Ensemble.KillColumn, DataType.Int) : t.column_indexOfColumn(Tools_Ensemble.KillColumn);
		data.rowColumn = bins ? t.column_append(Tools_Ensemble.InlineColumn, DataType.Int) : t.column_indexOfColumn(Tools_Ensemble.InlineColumn);
		data.columnColumn = bins ? t.column_append(Tools_Ensemble.CrosslineColumn, DataType.Int) : t.column_indexOfColumn(Tools_Ensemble.CrosslineColumn);
		for (long row = 0; row < t.rowCount(); row++)
		{
			t.putInt(row, data.layerColumn, steps.findBin(0, 0, Math.abs(t.getFloat(row, data.offsetColumn))));
			if (kill)
				t.putInt(row, data.statusColumn, 0);
			int s = t.getInt(row, data.sourceColumn), r = t.getInt(row, data.receiverColumn);
			data.grid.setWorldLocation(0.5 * (data.sources.x[s] + data.receivers.x[r]), 0.5 * (data.sources.y[s] + data.receivers.y[r]));
			t.putInt(row, data.rowColumn, data.grid.inlineCoord);
			t.putInt(row, data.columnColumn, data.grid.crosslineCoord);
		}
		return data;
	}

	// Per-station values of a shot or receiver table, [key][layer]: velocity (Vel<layer> column, else the layer's
	// velocity in the delay steps), delay time (DT<layer>), static shifts, and the sums an inversion pass gathers
	public static class Stations
	{
		public double[] x, y;
		public boolean[] present;
		public float[][] velocity, delay, timeShift, staticCorrection, weightedSum, weightSum, misfitSum, hitCount;
		public boolean changed, unsaved, needsRefresh;
		protected Table_Abstract table;
		protected DelayTimeFile steps;
		protected DelayTimeMethod.DelayTimeMode method = DelayTimeMethod.DelayTimeMode.SoftwareDeterminesBest;
		protected RefractionModel settings;

		public Stations(Table_Abstract table, int layers, DelayTimeFile steps)
		{
			this.table = table;
			this.steps = steps;
			int keys = 0;
			for (int row = 0; row < table.row_count(); row++)
				keys = Math.max(keys, table.getInt(row, 0) + 1);
			x = new double[keys];
			y = new double[keys];
			present = new boolean[keys];
			velocity = new float[keys][layers + 1];
			delay = new float[keys][layers + 1];
			clear(true);
			int cx = table.column_indexOfColumn(Tools_Ensemble.XColumn), cy = table.column_indexOfColumn(Tools_Ensemble.YColumn);
			for (int row = 0; row < table.row_count(); row++)
			{
				int key = table.getInt(row, 0);
				if (key < 0)
					continue;
				present[key] = true;
				x[key] = table.getDouble(row, cx);
				y[key] = table.getDouble(row, cy);
				for (int layer = 1; layer <= layers; layer++)
				{
					int v = table.column_indexOfColumn(Pecos.getColNameVel(layer)), d = table.column_indexOfColumn(Pecos.getColNameDT(layer));
					velocity[key][layer] = v >= 0 ? table.getFloat(row, v) : 0.0F;
					delay[key][layer] = d >= 0 ? table.getFloat(row, d) : 0.0F;
				}
			}
		}

		// clears the sums of a pass; all also clears the static shifts
		public void clear(boolean all)
		{
			int keys = x.length, layers = velocity.length > 0 ? velocity[0].length : 1;
			weightedSum = new float[keys][layers];
			weightSum = new float[keys][layers];
			misfitSum = new float[keys][layers];
			hitCount = new float[keys][layers];
			if (all)
			{
				timeShift = new float[keys][layers];
				staticCorrection = new float[keys][layers];
			}
		}

		public void setMethodType(DelayTimeMethod.DelayTimeMode method) { this.method = method; }
		public void setSettings(RefractionModel settings) { this.settings = settings; }

		public float getVelocity(int layer, int station)
		{
			float v = velocity[station][layer];
			return v > 0 ? v : (float) steps.getEntry(layer).velocity;
		}

		// the station's delay time (ms) for the layer: none with method None, that of layer 1 with JustUseUpholeTime;
		// a station without a delay of its own for the layer takes that of the layer above (mirror) or below (reverse)
		public float getDelayTime(int layer, int station, double offset, boolean reverse, boolean mirror)
		{
			if (method == DelayTimeMethod.DelayTimeMode.None)
				return 0.0F;
			int l = method == DelayTimeMethod.DelayTimeMode.JustUseUpholeTime ? 1 : layer;
			float d = delay[station][l];
			if (d == 0.0F && mirror && l > 1)
				d = delay[station][l - 1];
			if (d == 0.0F && reverse && l + 1 < delay[station].length)
				d = delay[station][l + 1];
			return d;
		}

		// the weighted mean of the velocities the pass proposed becomes each station's velocity
		public void applyIteration(int iteration)
		{
			for (int k = 0; k < x.length; k++)
				for (int layer = 1; layer < velocity[k].length; layer++)
					if (weightSum[k][layer] > 0)
						velocity[k][layer] = weightedSum[k][layer] / weightSum[k][layer];
		}

		public void exportToGrid(ExecutionFlags grid, int layer)
		{
			for (int k = 0; k < x.length; k++)
				if (present[k] && velocity[k][layer] > 0)
					grid.addPoint(x[k], y[k], velocity[k][layer], 1.0F);
		}

		public void importFromGrid(ExecutionFlags grid, int layer)
		{
			for (int k = 0; k < x.length; k++)
				if (present[k])
				{
					float v = grid.valueAt(x[k], y[k]);
					if (v > 0 && !Float.isInfinite(v))
						velocity[k][layer] = v;
				}
		}

		// writes the velocities, the mean misfit (Error<layer>) and the pick count (Count<layer>) into the table
		public void finishPass()
		{
			int layers = velocity.length > 0 ? velocity[0].length - 1 : 0;
			for (int layer = 1; layer <= layers; layer++)
			{
				int v = column(Pecos.getColNameVel(layer)), e = column(Pecos.getColNameError(layer)), n = column(Pecos.getColNameCount(layer));
				for (int row = 0; row < table.row_count(); row++)
				{
					int key = table.getInt(row, 0);
					if (key < 0)
						continue;
					table.putDouble(row, v, getVelocity(layer, key));
					if (hitCount[key][layer] > 0)
					{
						table.putDouble(row, e, misfitSum[key][layer] / hitCount[key][layer]);
						table.putDouble(row, n, hitCount[key][layer]);
					}
				}
			}
			if (settings != null)
				settings.setModified(true);
		}

		protected int column(String name)
		{
			return table.column_exists(name) ? table.column_indexOfColumn(name) : table.column_append(name, DataType.Double);
		}
	}
}
