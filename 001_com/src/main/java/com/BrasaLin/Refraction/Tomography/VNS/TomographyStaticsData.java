/*
 * Holds a velocity model on a rotated inline/crossline grid, with a surface elevation per cell and
 * a velocity and slowness (ms per distance unit) at each depth below it. loadCell and loadLocation
 * write into the public location and node fields, which computeAt and verticalTime then read, so
 * each call overwrites what the previous one left. refreshShots and refreshReceivers run
 * verticalTime for every row of the project's shot or receiver table and store the times by key.
 */
package com.BrasaLin.Refraction.Tomography.VNS;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integers;
import com.BrasaLin.Refraction.RefractionModel;

// a tomography velocity model on a rotated grid of cells (inline x crossline), each with a surface elevation and a velocity
// per depth below it; values at a location are interpolated from the four cells around it; shot and receiver statics are the
// vertical times (ms) through the model
public class TomographyStaticsData
{
	public static class StaticsEntry
	{
		public final int key;
		public final double value;

		public StaticsEntry(int key, double value)
		{
			this.key = key;
			this.value = value;
		}
	}

	public HashMap_Integers<StaticsEntry> shotStatics = new HashMap_Integers<StaticsEntry>();
	public HashMap_Integers<StaticsEntry> receiverStatics = new HashMap_Integers<StaticsEntry>();
	/**
	 * Scratch results of the last load or compute call, shared by all of them.
	 */
	public double locationX, locationY, computedValue;
	public float[] nodeElevations, nodeSlownesses, nodeVelocities;

	protected final int numInline, numCrossline;
	protected final double originX, originY, spacing, angle;
	protected final float[] depths;
	protected final float[][] elevations;
	protected final float[][][] velocities, slownesses;

	public TomographyStaticsData(int numInline, int numCrossline, double originX, double originY, double spacing, double angle, float[] depths)
	{
		this.numInline = numInline;
		this.numCrossline = numCrossline;
		this.originX = originX;
		this.originY = originY;
		this.spacing = spacing;
		this.angle = angle;
		this.depths = depths;
		elevations = new float[numInline][numCrossline];
		velocities = new float[numInline][numCrossline][depths.length];
		// Slowness is stored beside velocity so time sums need no division per step.
		slownesses = new float[numInline][numCrossline][depths.length];
	}

	// sets one cell: its surface elevation and its velocity at each depth
	public void setCell(int inline, int crossline, float elevation, float[] velocity)
	{
		elevations[inline][crossline] = elevation;
		for (int d = 0; d < depths.length; d++)
		{
			velocities[inline][crossline][d] = velocity[d];
			// 1000 / velocity gives ms per distance unit: 2000 gives 0.5; a zero or negative
			// velocity gets slowness 0, so that depth adds no time. The velocity array needs at
			// least depths.length entries.
			slownesses[inline][crossline][d] = velocity[d] > 0 ? 1000.0f / velocity[d] : 0;
		}
	}

	public int getNumInline() { return numInline; }
	public int getNumCrossline() { return numCrossline; }
	public float[] getDepths() { return depths; }
	public float[] getLayerDepths() { return depths; }
	public float[][] getElevations() { return elevations; }
	public float[][][] getVelocities() { return velocities; }
	public float[][][] getSlownesses() { return slownesses; }

	public void loadCell(int inline, int crossline)
	{
		// Rotates the grid offset by angle degrees: with angle 90 and spacing 10, inline 1 and
		// crossline 0 lie 10 units along y from the origin.
		double a = Math.toRadians(angle), u = inline * spacing, v = crossline * spacing;
		locationX = originX + u * Math.cos(a) - v * Math.sin(a);
		locationY = originY + u * Math.sin(a) + v * Math.cos(a);
		nodeElevations = depthElevations(elevations[inline][crossline]);
		// Copies, so changing the node arrays leaves the grid unchanged.
		nodeVelocities = velocities[inline][crossline].clone();
		nodeSlownesses = slownesses[inline][crossline].clone();
	}

	// interpolates the model at a world location; the flags choose which node arrays are filled
	public void loadLocation(double x, double y, boolean elevation, boolean slowness, boolean velocity, boolean clamp)
	{
		locationX = x;
		locationY = y;
		double a = Math.toRadians(angle), dx = x - originX, dy = y - originY;
		// Inverse of the rotation in loadCell, in cell units: u is the fractional inline index, v
		// the crossline one.
		double u = (dx * Math.cos(a) + dy * Math.sin(a)) / spacing, v = (-dx * Math.sin(a) + dy * Math.cos(a)) / spacing;
		if (clamp)
		{
			u = Math.max(0, Math.min(numInline - 1, u));
			v = Math.max(0, Math.min(numCrossline - 1, v));
		}
		// Indices and fractions are clamped to the grid, so a location outside takes the values of
		// the edge cells.
		int i0 = Math.max(0, Math.min(numInline - 1, (int) Math.floor(u))), j0 = Math.max(0, Math.min(numCrossline - 1, (int) Math.floor(v)));
		int i1 = Math.min(numInline - 1, i0 + 1), j1 = Math.min(numCrossline - 1, j0 + 1);
		double fu = Math.max(0, Math.min(1, u - i0)), fv = Math.max(0, Math.min(1, v - j0));
		// Bilinear weights summing to 1: u = 2.25 gives i0 = 2 and fu = 0.25, so along inline cell
		// 2 weighs 0.75 and cell 3 weighs 0.25.
		double[] w = { (1 - fu) * (1 - fv), fu * (1 - fv), (1 - fu) * fv, fu * fv };
		int[][] cells = { { i0, j0 }, { i1, j0 }, { i0, j1 }, { i1, j1 } };
		float surface = 0;
		float[] vel = new float[depths.length], slo = new float[depths.length];
		for (int c = 0; c < 4; c++)
		{
			surface += w[c] * elevations[cells[c][0]][cells[c][1]];
			for (int d = 0; d < depths.length; d++)
			{
				vel[d] += w[c] * velocities[cells[c][0]][cells[c][1]][d];
				slo[d] += w[c] * slownesses[cells[c][0]][cells[c][1]][d];
			}
		}
		// Node arrays not asked for keep what the previous call left.
		if (elevation)
			nodeElevations = depthElevations(surface);
		if (slowness)
			nodeSlownesses = slo;
		if (velocity)
			nodeVelocities = vel;
	}

	protected float[] depthElevations(float surface)
	{
		float[] values = new float[depths.length];
		for (int d = 0; d < depths.length; d++)
			values[d] = surface - depths[d];
		return values;
	}

	// velocity (or slowness) at a location and elevation, kept in computedValue
	public double computeAt(double x, double y, double elevation, boolean clamp, boolean velocity)
	{
		loadLocation(x, y, true, true, true, clamp);
		int d = 0;
		// With depths increasing the node elevations fall, so d ends at the deepest level still at
		// or above the elevation, or 0 if even the first lies below it: surface 100, depths {0,
		// 10, 20} and elevation 85 give d = 1.
		while (d + 1 < depths.length && nodeElevations[d + 1] >= elevation)
			d++;
		computedValue = velocity ? nodeVelocities[d] : nodeSlownesses[d];
		return computedValue;
	}

	// vertical time (ms) from the surface to the deepest depth at a location
	public double verticalTime(double x, double y)
	{
		// Only the slownesses are interpolated, clamped; the elevation and velocity node arrays
		// stay as they were.
		loadLocation(x, y, false, true, false, true);
		double time = 0;
		// Each interval takes the slowness of its upper depth: depths {0, 10, 30} with slownesses
		// {0.5, 0.25, ...} give 10 * 0.5 + 20 * 0.25 = 10 ms; nothing below the last depth counts.
		for (int d = 0; d + 1 < depths.length; d++)
			time += (depths[d + 1] - depths[d]) * nodeSlownesses[d];
		return time;
	}

	public void refreshShots()
	{
		refresh(RefractionModel.getInstance().shotTable(), shotStatics);
	}

	public void refreshReceivers()
	{
		refresh(RefractionModel.getInstance().receiverTable(), receiverStatics);
	}

	protected void refresh(Table_Abstract table, HashMap_Integers<StaticsEntry> statics)
	{
		// Old entries go first, so a missing table or a missing X or Y column leaves the map
		// empty.
		statics.clear();
		if (table == null)
			return;
		int x = table.column_indexOfColumn(Tools_Ensemble.XColumn), y = table.column_indexOfColumn(Tools_Ensemble.YColumn);
		if (x < 0 || y < 0)
			return;
		for (int row = 0; row < table.row_count(); row++)
		{
			// The key is read from the table's first column.
			int key = table.getInt(row, 0);
			statics.put(new StaticsEntry(key, verticalTime(table.getDouble(row, x), table.getDouble(row, y))), key);
		}
	}
}
