package com.BrasaLin;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionModel;

// The layered near-surface model at the receiver nearest a map point: layer velocities and bottom elevations
// from the receiver table's velocity and elevation columns (layer 0: the surface).
public class VelocityModel
{
	public static final String XColumn = "X", YColumn = "Y";

	protected Table_Abstract table()
	{
		return RefractionModel.getInstance().receiverTable();
	}

	protected int nearestRow(Table_Abstract table, double x, double y)
	{
		int xc = table.column_indexOfColumn(XColumn), yc = table.column_indexOfColumn(YColumn), best = -1;
		double bestDistance = Double.MAX_VALUE;
		for (int row = 0; row < table.row_count(); row++)
		{
			double dx = table.getDouble(row, xc) - x, dy = table.getDouble(row, yc) - y;
			if (dx * dx + dy * dy < bestDistance)
			{
				bestDistance = dx * dx + dy * dy;
				best = row;
			}
		}
		return best;
	}

	protected int layerCount(Table_Abstract table)
	{
		int count = 0;
		while (table.column_exists(Pecos.getColNameVel(count + 1)) && table.column_exists(Pecos.getColNameElev(count + 1)))
			count++;
		return count;
	}

	// the velocity at the depth below the surface
	public float getVelocity(double x, double y, float depth)
	{
		Table_Abstract table = table();
		int row = nearestRow(table, x, y), layers = layerCount(table);
		if (row < 0 || layers < 1)
			return 0f;
		double elevation = table.getDouble(row, table.column_indexOfColumn(Pecos.getColNameElev(0))) - depth;
		for (int layer = 1; layer < layers; layer++)
			if (elevation >= table.getDouble(row, table.column_indexOfColumn(Pecos.getColNameElev(layer))))
				return (float)table.getDouble(row, table.column_indexOfColumn(Pecos.getColNameVel(layer)));
		return (float)table.getDouble(row, table.column_indexOfColumn(Pecos.getColNameVel(layers)));
	}

	// the vertical travel time (ms) from the surface to the depth, both ways when twoWay
	public float getTime(double x, double y, float depth, boolean twoWay)
	{
		Table_Abstract table = table();
		int row = nearestRow(table, x, y), layers = layerCount(table);
		if (row < 0 || layers < 1)
			return 0f;
		double top = table.getDouble(row, table.column_indexOfColumn(Pecos.getColNameElev(0))), target = top - depth, time = 0;
		for (int layer = 1; layer <= layers && top > target; layer++)
		{
			double bottom = layer < layers ? Math.max(target, table.getDouble(row, table.column_indexOfColumn(Pecos.getColNameElev(layer)))) : target;
			time += (top - bottom) / table.getDouble(row, table.column_indexOfColumn(Pecos.getColNameVel(layer)));
			top = bottom;
		}
		return (float)(1000.0 * time * (twoWay ? 2 : 1));
	}

	// the velocity at a map point and elevation (that of the surface layer above the surface): of the layer there
	// (layers) or the mean one from the surface down to it, at the nearest receiver or (interpolate) weighted by the
	// inverse square distance over all receivers
	public double velocityAt(double x, double y, double elevation, boolean layers, boolean interpolate)
	{
		Table_Abstract table = table();
		int nearest = nearestRow(table, x, y), xc = table.column_indexOfColumn(XColumn), yc = table.column_indexOfColumn(YColumn);
		if (nearest < 0 || layerCount(table) < 1)
			return 0.0;
		double sum = 0, weights = 0;
		for (int row = 0; row < table.row_count(); row++)
			if (interpolate || row == nearest)
			{
				double rx = table.getDouble(row, xc), ry = table.getDouble(row, yc), weight = 1.0 / (1.0e-6 + (rx - x) * (rx - x) + (ry - y) * (ry - y));
				float depth = (float)Math.max(0.0, table.getDouble(row, table.column_indexOfColumn(Pecos.getColNameElev(0))) - elevation);
				sum += weight * (layers || depth <= 0f ? getVelocity(rx, ry, depth) : 1000.0 * depth / getTime(rx, ry, depth, false));
				weights += weight;
			}
		return sum / weights;
	}

	// per layer, the mean depth of its bottom below the surface over all receivers
	public float[] layerDepths()
	{
		Table_Abstract table = table();
		int layers = layerCount(table);
		float[] depths = new float[Math.max(layers, 1)];
		for (int layer = 1; layer <= layers; layer++)
		{
			double sum = 0;
			for (int row = 0; row < table.row_count(); row++)
				sum += table.getDouble(row, table.column_indexOfColumn(Pecos.getColNameElev(0))) - table.getDouble(row, table.column_indexOfColumn(Pecos.getColNameElev(layer)));
			depths[layer - 1] = (float)(sum / Math.max(1, table.row_count()));
		}
		return depths;
	}
}
