package com.BrasaLin.Math;

// A surface through scattered points: inverse-distance weighted values, read directly from the points or, once a
// grid is built and meshEnabled is set, bilinearly from the grid.
public class SurfaceInterpolator
{
	public boolean meshEnabled = false;
	protected double[] xs = new double[0], ys = new double[0], values = new double[0];
	protected double radius = 0.0, step = 1.0, originX, originY;
	protected int columns = 0, rows = 0;
	protected float[] grid;

	public void setPoints(double[] x, double[] y, double[] v)
	{
		xs = x;
		ys = y;
		values = v;
		grid = null;
	}

	// Weighted by 1/d^2 over the points within the radius (all points when the radius is 0); the nearest point's
	// value when none lies within it.
	protected float weighted(double x, double y)
	{
		double sum = 0.0, weights = 0.0, nearest = Double.MAX_VALUE;
		int nearestIndex = -1;
		for (int i = 0; i < xs.length; i++)
		{
			double dx = x - xs[i], dy = y - ys[i], d2 = dx * dx + dy * dy;
			if (d2 < nearest)
			{
				nearest = d2;
				nearestIndex = i;
			}
			if (radius > 0.0 && d2 > radius * radius)
				continue;
			if (d2 < 1e-12)
				return (float) values[i];
			sum += values[i] / d2;
			weights += 1.0 / d2;
		}
		if (weights > 0.0)
			return (float) (sum / weights);
		return nearestIndex < 0 ? 0f : (float) values[nearestIndex];
	}

	// Grid of the given step over the points' extent, widened by the radius when 'pad' is set.
	public void buildGrid(double radius, double step, boolean pad)
	{
		this.radius = radius;
		this.step = step;
		if (xs.length < 1)
			return;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < xs.length; i++)
		{
			minX = Math.min(minX, xs[i]);
			maxX = Math.max(maxX, xs[i]);
			minY = Math.min(minY, ys[i]);
			maxY = Math.max(maxY, ys[i]);
		}
		double margin = pad ? radius : 0.0;
		originX = minX - margin;
		originY = minY - margin;
		columns = (int) Math.ceil((maxX + margin - originX) / step) + 1;
		rows = (int) Math.ceil((maxY + margin - originY) / step) + 1;
		grid = new float[columns * rows];
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < columns; c++)
				grid[r * columns + c] = weighted(originX + c * step, originY + r * step);
	}

	public float interpolate(double x, double y)
	{
		if (!meshEnabled || grid == null)
			return weighted(x, y);
		double fx = Math.max(0.0, Math.min(columns - 1.0, (x - originX) / step));
		double fy = Math.max(0.0, Math.min(rows - 1.0, (y - originY) / step));
		int c = Math.min((int) fx, columns - 2 < 0 ? 0 : columns - 2), r = Math.min((int) fy, rows - 2 < 0 ? 0 : rows - 2);
		double tx = columns > 1 ? fx - c : 0.0, ty = rows > 1 ? fy - r : 0.0;
		int c1 = Math.min(c + 1, columns - 1), r1 = Math.min(r + 1, rows - 1);
		double top = grid[r * columns + c] * (1 - tx) + grid[r * columns + c1] * tx;
		double bottom = grid[r1 * columns + c] * (1 - tx) + grid[r1 * columns + c1] * tx;
		return (float) (top * (1 - ty) + bottom * ty);
	}
}
