/*
 * run takes the project's tomography model, trace table and shot table, collects the distinct shot
 * stations that have a positive pick, and solves travel times from each shot's map position. Each
 * shot's time grid is merged into the running result cell by cell. solve fills a time array with
 * two rounds of sweeps in eight directions, updating each cell from its axis neighbours through
 * update. It returns the times in the velocity array of a new model; index maps grid coordinates
 * to that flat array.
 */
package com.BrasaLin.Windows.Refraction.Tomography;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.AppContext;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;

import java.util.TreeSet;

// First-arrival travel times (ms) through the project's tomography velocity model from every shot whose traces hold
// a pick (the pick column of the trace table), by the fast-sweeping solution of the eikonal equation: over the whole
// volume (Eikonal3D) or in each shot's cross-line plane (Eikonal2D). The result is a model of the same grid that
// holds, in each cell, the earliest of the shots' times.
public class EikonalRunner
{
	public enum Method { Eikonal2D, Eikonal3D }
	public enum PickSource { InteractivePicks, TraceTable }

	protected Method method;
	protected PickSource source;
	protected TomographyModel result;
	/**
	 * True only when a run solved at least one shot.
	 */
	public boolean completed = false;

	public EikonalRunner(Method method, PickSource source)
	{
		this.method = method;
		this.source = source;
	}

	public TomographyModel getModel() { return result; }

	public void run()
	{
		completed = false;
		// Cleared first, so a run that fails or finds no picks leaves no earlier result.
		result = null;
		try
		{
			RefractionModel project = RefractionModel.getInstance();
			TomographyModel model = project.tomographyModel();
			ITraceTable traces = project.traceTable();
			Table_Abstract shots = project.shotTable();
			if (model == null || traces == null || shots == null)
				return;
			// The trace table's shot column is found by the name of the shot table's first column.
			int shot = traces.column_indexOfColumn(shots.column_name(0)), pick = traces.column_indexOfColumn(AppContext.getInstance().pickColumn);
			int x = shots.column_indexOfColumn(Tools_Ensemble.XColumn), y = shots.column_indexOfColumn(Tools_Ensemble.YColumn);
			// A sorted set, so each station is solved once, in ascending order, however many of
			// its traces are picked.
			TreeSet<Integer> picked = new TreeSet<Integer>();
			for (long row = 0; row < traces.rowCount(); row++)
				if (traces.getFloat(row, pick) > 0)
					picked.add(traces.getInt(row, shot));
			for (int station : picked)
			{
				int row = project.shotIndexMap().get(station);
				TomographyModel times = solve(model, shots.getDouble(row, x), shots.getDouble(row, y), method == Method.Eikonal2D);
				// Keeps the earlier time per cell: 12 from earlier shots and 15 from this one
				// leaves 12. The first shot's grid is taken whole, since result is still null.
				for (int i = 0; result != null && i < times.velocity.length; i++)
					if (result.velocity[i] < times.velocity[i])
						times.velocity[i] = result.velocity[i];
				result = times;
			}
			completed = result != null;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	/**
	 * X varies fastest, then y, then z: in a 4 by 3 grid, cell (1, 2, 0) is 1 + 4 * 2 = 9.
	 */
	protected static int index(TomographyModel m, int ix, int iy, int iz) { return ix + m.countX * (iy + m.countY * iz); }

	// Godunov upwind update of one cell from its smallest neighbour times.
	protected static double update(double a, double b, double c, double h)
	{
		double[] t = { a, b, c };
		java.util.Arrays.sort(t);
		// One-sided: with neighbours 0, unreached, unreached and h 5 the cell gets 5.
		double u = t[0] + h;
		if (u > t[1])
		{
			// Two-sided when one-sided overshoots the second neighbour: 0, 0 and h 5 give 0.5 *
			// sqrt(50), about 3.54.
			u = 0.5 * (t[0] + t[1] + Math.sqrt(Math.max(0, 2 * h * h - (t[0] - t[1]) * (t[0] - t[1]))));
			if (u > t[2])
			{
				double s = t[0] + t[1] + t[2], q = t[0] * t[0] + t[1] * t[1] + t[2] * t[2];
				u = (s + Math.sqrt(Math.max(0, s * s - 3 * (q - h * h)))) / 3;
			}
		}
		return u;
	}

	public static TomographyModel solve(TomographyModel m, double sourceX, double sourceY, boolean plane)
	{
		TomographyModel times = new TomographyModel(m.originX, m.originY, m.originZ, m.spacing, m.countX, m.countY, m.countZ);
		// Cell of the source, clamped to the grid: origin 0, spacing 10 and x 25 give column 2,
		// and x -5 gives 0.
		int sx = Math.max(0, Math.min(m.countX - 1, (int) ((sourceX - m.originX) / m.spacing)));
		int sy = Math.max(0, Math.min(m.countY - 1, (int) ((sourceY - m.originY) / m.spacing)));
		// In plane mode only the source's y row is swept.
		int y0 = plane ? sy : 0, y1 = plane ? sy : m.countY - 1;
		double[] t = new double[times.velocity.length];
		// A quarter of the largest double marks a cell not yet reached.
		java.util.Arrays.fill(t, Double.MAX_VALUE / 4);
		// The source sits in the top layer, z 0, at time 0.
		t[index(m, sx, sy, 0)] = 0;
		for (int sweep = 0; sweep < 2; sweep++)
			for (int dir = 0; dir < 8; dir++)
			{
				// The three low bits of dir flip the x, y and z directions, so the eight values
				// cover every sweep ordering.
				int dx = (dir & 1) == 0 ? 1 : -1, dy = (dir & 2) == 0 ? 1 : -1, dz = (dir & 4) == 0 ? 1 : -1;
				for (int iz = dz > 0 ? 0 : m.countZ - 1; iz >= 0 && iz < m.countZ; iz += dz)
					for (int iy = dy > 0 ? y0 : y1; iy >= y0 && iy <= y1; iy += dy)
						for (int ix = dx > 0 ? 0 : m.countX - 1; ix >= 0 && ix < m.countX; ix += dx)
						{
							int i = index(m, ix, iy, iz);
							double v = m.velocity[i];
							// Cells with no positive velocity are never updated, and the zero-time
							// source cell is never overwritten.
							if (v <= 0 || t[i] == 0)
								continue;
							double a = Math.min(ix > 0 ? t[i - 1] : Double.MAX_VALUE / 4, ix < m.countX - 1 ? t[i + 1] : Double.MAX_VALUE / 4);
							// In plane mode the y neighbours are left out, so only x and z feed
							// the update.
							double b = plane ? Double.MAX_VALUE / 4 : Math.min(iy > 0 ? t[index(m, ix, iy - 1, iz)] : Double.MAX_VALUE / 4, iy < m.countY - 1 ? t[index(m, ix, iy + 1, iz)] : Double.MAX_VALUE / 4);
							double c = Math.min(iz > 0 ? t[index(m, ix, iy, iz - 1)] : Double.MAX_VALUE / 4, iz < m.countZ - 1 ? t[index(m, ix, iy, iz + 1)] : Double.MAX_VALUE / 4);
							// H is the time in ms to cross one cell: spacing 10 at velocity 2000
							// gives 5.
							t[i] = Math.min(t[i], update(a, b, c, 1000.0 * m.spacing / v));
						}
			}
		for (int i = 0; i < t.length; i++)
			times.velocity[i] = t[i] >= Double.MAX_VALUE / 8 ? Float.NaN : (float) t[i];
		return times;
	}
}
