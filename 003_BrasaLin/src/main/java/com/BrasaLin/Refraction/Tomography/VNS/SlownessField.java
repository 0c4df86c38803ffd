package com.BrasaLin.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;

// A near-surface model on the bins of a survey grid: below a surface elevation per bin, the slowness (ms per
// distance unit, 1000 / velocity) at fixed depths under the surface. The surface follows the project's shot and
// receiver elevations (Elev0 column) once they are read; between bins and depths the model is interpolated linearly.
public class SlownessField
{
	public static class Entry
	{
		public double x, y, elevation;
	}

	public HashMap_Integers<Entry> shotEntries = new HashMap_Integers<Entry>();
	public HashMap_Integers<Entry> receiverEntries = new HashMap_Integers<Entry>();
	public double worldX, worldY, value;
	public float[] sampleValues, slownessProfile, velocityProfile;
	protected ExecutionFlags grid;
	protected float[] depths;
	protected float[][] surface;
	protected float[][][] slowness;

	// a model of one velocity at the given depths (increasing) under a flat surface at elevation 0
	public SlownessField(ExecutionFlags grid, float[] depths, float velocity)
	{
		this.grid = grid;
		this.depths = depths.clone();
		surface = new float[grid.values().length][];
		slowness = new float[surface.length][][];
		for (int r = 0; r < surface.length; r++)
		{
			surface[r] = new float[grid.values()[r].length];
			slowness[r] = new float[surface[r].length][depths.length];
			for (float[] profile : slowness[r])
				java.util.Arrays.fill(profile, 1000.0F / velocity);
		}
		sampleValues = new float[depths.length];
		slownessProfile = new float[depths.length];
		velocityProfile = new float[depths.length];
	}

	// the model of a tomography model: a bin per map cell (inline along x), a depth per level (its centre) under the
	// model's top at originZ, and the slowness of each cell
	public SlownessField(TomographyModel model)
	{
		this(grid(model), new float[model.countZ], 1.0F);
		for (int k = 0; k < depths.length; k++)
			depths[k] = (float) ((k + 0.5) * model.spacing);
		for (int r = 0; r < model.countX; r++)
			for (int c = 0; c < model.countY; c++)
			{
				surface[r][c] = (float) model.originZ;
				for (int k = 0; k < depths.length; k++)
					slowness[r][c][k] = 1000.0F / model.velocity[r + model.countX * (c + model.countY * k)];
			}
	}

	protected static ExecutionFlags grid(TomographyModel model)
	{
		Grid3D_Conversion grid = new Grid3D_Conversion(model.originX + 0.5 * model.spacing, model.originY + 0.5 * model.spacing, 0, 0, 1, 1, model.spacing, model.spacing, 0);
		grid.setBinCounts(model.countX, model.countY);
		return new ExecutionFlags(grid);
	}

	public int rowCount() { return surface.length; }
	public int columnCount() { return surface.length > 0 ? surface[0].length : 0; }
	public float[] depthSamples() { return depths; }
	public float[][] timeGrid() { return surface; }
	public float[][][] slownessVolume() { return slowness; }

	public float[][][] velocityVolume()
	{
		float[][][] velocity = new float[slowness.length][][];
		for (int r = 0; r < slowness.length; r++)
		{
			velocity[r] = new float[slowness[r].length][];
			for (int c = 0; c < slowness[r].length; c++)
			{
				velocity[r][c] = new float[depths.length];
				for (int k = 0; k < depths.length; k++)
					velocity[r][c][k] = 1000.0F / slowness[r][c][k];
			}
		}
		return velocity;
	}

	// the world location of a bin's centre into worldX, worldY
	public void selectTrace(int row, int col)
	{
		worldX = grid.xAt(row, col);
		worldY = grid.yAt(row, col);
	}

	// the profile at a world location, bilinear between the bin centres: the elevations of the depth samples
	// (sampleValues), the slowness and the velocity; the flags ask for each part (elevations, slowness, velocity,
	// and whether to stay inside the grid)
	public void computeAt(double x, double y, boolean elevations, boolean slow, boolean fast, boolean clamp)
	{
		worldX = x;
		worldY = y;
		double[] w = new double[4];
		int[][] cells = corners(x, y, clamp, w);
		for (int k = 0; k < depths.length; k++)
		{
			double s = 0, e = 0;
			for (int i = 0; i < 4; i++)
			{
				s += w[i] * slowness[cells[i][0]][cells[i][1]][k];
				e += w[i] * surface[cells[i][0]][cells[i][1]];
			}
			if (elevations)
				sampleValues[k] = (float) (e - depths[k]);
			if (slow)
				slownessProfile[k] = (float) s;
			if (fast)
				velocityProfile[k] = (float) (1000.0 / s);
		}
	}

	// the velocity at a world location and elevation into value
	public void evaluate(double x, double y, double z, boolean interpolate, boolean clamp)
	{
		computeAt(x, y, true, true, true, clamp);
		int k = 0;
		while (k + 1 < depths.length && sampleValues[k + 1] >= z)
			k++;
		double v = velocityProfile[k];
		if (interpolate && k + 1 < depths.length && z < sampleValues[k])
		{
			double f = (sampleValues[k] - z) / (sampleValues[k] - sampleValues[k + 1]);
			v = (1 - f) * velocityProfile[k] + f * velocityProfile[k + 1];
		}
		value = v;
	}

	protected int[][] corners(double x, double y, boolean clamp, double[] w)
	{
		grid.setWorldLocation(x, y);
		double fr = grid.inlineAtOrigin() - grid.inlineMin() + grid.inlineDistance / grid.inlineBinSize() * grid.inlineIncrement();
		double fc = grid.crosslineAtOrigin() - grid.crosslineMin() + grid.crosslineDistance / grid.crosslineBinSize() * grid.crosslineIncrement();
		int r0 = (int) Math.floor(fr), c0 = (int) Math.floor(fc);
		double dr = fr - r0, dc = fc - c0;
		if (clamp)
		{
			dr = Math.max(0, Math.min(1, dr));
			dc = Math.max(0, Math.min(1, dc));
		}
		w[0] = (1 - dr) * (1 - dc);
		w[1] = (1 - dr) * dc;
		w[2] = dr * (1 - dc);
		w[3] = dr * dc;
		int[][] cells = new int[4][];
		for (int i = 0; i < 4; i++)
			cells[i] = new int[] { Math.max(0, Math.min(rowCount() - 1, r0 + i / 2)), Math.max(0, Math.min(columnCount() - 1, c0 + i % 2)) };
		return cells;
	}

	// the open project's shot or receiver table has changed
	public void shotsUpdated() { readEntries(RefractionModel.getInstance().shotTable(), shotEntries); }
	public void receiversUpdated() { readEntries(RefractionModel.getInstance().receiverTable(), receiverEntries); }

	// reads the stations' positions and elevations and lays the surface through them: each bin takes the mean
	// elevation of the stations in it, empty bins that of their neighbours
	protected void readEntries(Table_Abstract table, HashMap_Integers<Entry> entries)
	{
		if (table == null)
			return;
		entries.clear();
		int cx = table.column_indexOfColumn(Tools_Ensemble.XColumn), cy = table.column_indexOfColumn(Tools_Ensemble.YColumn);
		int ce = table.column_indexOfColumn(Pecos.getColNameElev(0));
		for (int row = 0; row < table.row_count(); row++)
		{
			Entry e = new Entry();
			e.x = table.getDouble(row, cx);
			e.y = table.getDouble(row, cy);
			e.elevation = ce >= 0 ? table.getDouble(row, ce) : 0;
			entries.put(e, table.getInt(row, 0));
		}
		ExecutionFlags elevations = new ExecutionFlags(grid);
		for (HashMap_Integers<Entry> list : new HashMap_Integers[] { shotEntries, receiverEntries })
			for (Entry e : list.getValues())
				elevations.addPoint(e.x, e.y, (float) e.elevation, 1.0F);
		elevations.setFlag(Math.max(rowCount(), columnCount()), false);
		for (int r = 0; r < rowCount(); r++)
			for (int c = 0; c < columnCount(); c++)
				surface[r][c] = Float.isNaN(elevations.values()[r][c]) ? 0.0F : elevations.values()[r][c];
	}
}
