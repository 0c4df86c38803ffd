package com.BrasaLin.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.Arrays;

// A working copy of a tomography model for ray-by-ray inversion: rays are traced through its cells (straight, or down
// at the shot to a level, along it and up at the receiver, whichever is faster) and the difference between the picked
// and the traced time is spread back over the slowness of the cells they cross. shotStatics and receiverStatics hold,
// per station id, the vertical time (ms) from the station's elevation down to the model base.
public class FftAmplitudeAttribute
{
	// the cells a ray crosses with the length it runs in each
	protected static class Path
	{
		int[] cells = new int[64];
		double[] lengths = new double[64];
		int count = 0;

		void clear() { count = 0; }

		void add(int cell, double length)
		{
			if (count > 0 && cells[count - 1] == cell)
			{
				lengths[count - 1] += length;
				return;
			}
			if (count == cells.length)
			{
				cells = Arrays.copyOf(cells, 2 * count);
				lengths = Arrays.copyOf(lengths, 2 * count);
			}
			cells[count] = cell;
			lengths[count++] = length;
		}
	}

	// one traced ray: its path, the traced time (residual, ms) and the picked time
	public class TraceStatics
	{
		public int hitCount = 0;
		public float residual = 0, time = 0;
		protected Path path = new Path();
		protected double shotX, shotY, shotZ, receiverX, receiverY;

		public void setDepth(float z) { shotZ = z; }

		// traces the ray up to a receiver at elevation z; time is its picked time
		public void setTime(float z, float time)
		{
			this.time = time;
			Path best = new Path(), trial = new Path();
			double bestTime = addLine(best, shotX, shotY, shotZ, receiverX, receiverY, z);
			for (int level = 0; level < model.countZ; level++)
			{
				double depth = model.originZ - (level + 0.5) * model.spacing;
				if (depth > Math.min(shotZ, z))
					continue;
				trial.clear();
				double t = addLine(trial, shotX, shotY, shotZ, shotX, shotY, depth) + addLine(trial, shotX, shotY, depth, receiverX, receiverY, depth)
					+ addLine(trial, receiverX, receiverY, depth, receiverX, receiverY, z);
				if (t < bestTime)
				{
					bestTime = t;
					Path p = best;
					best = trial;
					trial = p;
				}
			}
			path = best;
			hitCount = best.count;
			residual = (float) bestTime;
		}
	}

	// running sums of residuals by key: total and sum of squares over weight
	public static class StaticsSum
	{
		public int key;
		public double mean = 0, sum = 0, total = 0, weight = 0;

		public StaticsSum(int key) { this.key = key; }

		public void add(float value)
		{
			total += value;
			sum += value * value;
			weight += 1;
		}
	}

	protected TomographyModel model;
	protected Path segment = new Path();
	protected double segmentTime = 0;
	public HashMap_Integers<TraceStatics> shotStatics = new HashMap_Integers<TraceStatics>();
	public HashMap_Integers<TraceStatics> receiverStatics = new HashMap_Integers<TraceStatics>();

	public FftAmplitudeAttribute(TomographyModel source)
	{
		model = new TomographyModel(source.originX, source.originY, source.originZ, source.spacing, source.countX, source.countY, source.countZ);
		System.arraycopy(source.velocity, 0, model.velocity, 0, source.velocity.length);
	}

	public FftAmplitudeAttribute(FftAmplitudeAttribute source)
	{
		this(source.model);
	}

	public TomographyModel getModel() { return model; }
	public double maxDepth() { return model.countZ * model.spacing; }
	public double maxRange() { return Math.max(model.countX, model.countY) * model.spacing; }
	public TraceStatics newStatics() { return new TraceStatics(); }

	protected int cellAt(double x, double y, double z)
	{
		int ix = Math.max(0, Math.min(model.countX - 1, (int) Math.floor((x - model.originX) / model.spacing)));
		int iy = Math.max(0, Math.min(model.countY - 1, (int) Math.floor((y - model.originY) / model.spacing)));
		int iz = Math.max(0, Math.min(model.countZ - 1, (int) Math.floor((model.originZ - z) / model.spacing)));
		return ix + model.countX * (iy + model.countY * iz);
	}

	// adds the straight line in steps of a quarter cell; returns its time (ms)
	protected double addLine(Path path, double x1, double y1, double z1, double x2, double y2, double z2)
	{
		double length = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) + (z2 - z1) * (z2 - z1)), time = 0;
		int steps = Math.max(1, (int) Math.ceil(4 * length / model.spacing));
		for (int i = 0; i < steps; i++)
		{
			double f = (i + 0.5) / steps;
			int cell = cellAt(x1 + f * (x2 - x1), y1 + f * (y2 - y1), z1 + f * (z2 - z1));
			path.add(cell, length / steps);
			if (model.velocity[cell] > 0)
				time += length / steps / model.velocity[cell];
		}
		return 1000.0 * time;
	}

	// the straight ray of a short offset: applyWeight then corrects the model along it
	public void addSegment(double x1, double y1, double z1, double x2, double y2, double z2)
	{
		segment.clear();
		segmentTime = addLine(segment, x1, y1, z1, x2, y2, z2);
	}

	public void applyWeight(float time, float weight)
	{
		correct(segment, time - segmentTime, weight / (1f + weight));
	}

	public void traceInto(TraceStatics ray, double x1, double y1, double x2, double y2)
	{
		ray.shotX = x1;
		ray.shotY = y1;
		ray.receiverX = x2;
		ray.receiverY = y2;
		ray.hitCount = 0;
	}

	// corrects the model along a traced ray that crosses at least minHits cells, damped by influence
	public void accumulateTrace(TraceStatics ray, float time, float weight, int minHits, float influence)
	{
		if (ray.hitCount >= minHits)
			correct(ray.path, time - ray.residual, influence * weight / (1f + weight));
	}

	// spreads a time difference (ms) over the slowness of the cells in proportion to the lengths run in them
	protected void correct(Path path, double difference, double relaxation)
	{
		double squares = 0;
		for (int i = 0; i < path.count; i++)
			squares += path.lengths[i] * path.lengths[i];
		if (squares <= 0)
			return;
		for (int i = 0; i < path.count; i++)
		{
			int c = path.cells[i];
			double slowness = model.velocity[c] > 0 ? 1.0 / model.velocity[c] : 0;
			slowness += relaxation * difference / 1000.0 * path.lengths[i] / squares;
			if (slowness > 0)
				model.velocity[c] = (float) (1.0 / slowness);
		}
	}

	// takes the mean of the slowness changes that copies of this model made
	public void merge(java.util.List<FftAmplitudeAttribute> copies)
	{
		if (copies.isEmpty())
			return;
		for (int c = 0; c < model.velocity.length; c++)
		{
			double base = model.velocity[c] > 0 ? 1.0 / model.velocity[c] : 0, change = 0;
			for (FftAmplitudeAttribute copy : copies)
				change += (copy.model.velocity[c] > 0 ? 1.0 / copy.model.velocity[c] : 0) - base;
			double slowness = base + change / copies.size();
			if (slowness > 0)
				model.velocity[c] = (float) (1.0 / slowness);
		}
	}

	public void updateShotStatics() { update(shotStatics, RefractionModel.getInstance().shotTable()); }
	public void updateReceiverStatics() { update(receiverStatics, RefractionModel.getInstance().receiverTable()); }

	protected void update(HashMap_Integers<TraceStatics> statics, Table_Abstract table)
	{
		statics.clear();
		try
		{
			int key = table.column_indexOfColumn(Tools_Ensemble.KeyColumn), cx = table.column_indexOfColumn(Tools_Ensemble.XColumn);
			int cy = table.column_indexOfColumn(Tools_Ensemble.YColumn), cz = table.column_indexOfColumn(Pecos.getColNameElev(0));
			double base = model.originZ - model.countZ * model.spacing;
			for (int row = 0; row < table.row_count(); row++)
			{
				TraceStatics s = new TraceStatics();
				double x = table.getDouble(row, cx), y = table.getDouble(row, cy);
				s.residual = (float) addLine(s.path, x, y, table.getDouble(row, cz), x, y, base);
				s.hitCount = s.path.count;
				statics.put(s, table.getInt(row, key));
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
