/*
 * Holds a planar position with a value and a merge weight, and offers distance tests,
 * running-average merging and projection onto a line. The project call stores its results in the
 * projection, closest point and distance fields, so they are only meaningful after it runs.
 */
package com.BrasaLin.Math.Delauney;

import com.SoldeBex.Shared.ExceptionMonitor;

public class Point3D
{
	// position, value and merge weight of the point
	public double px = 0.0;
	public double py = 0.0;
	public double value = 0.0;
	public double weight = 0.0;

	// status after projection
	public double projection = 0.0;
	public double closestX = 0.0;
	public double closestY = 0.0;
	public double distance = 0.0;

	public Point3D(double px, double py, double value)
	{
		this.px = px;
		this.py = py;
		this.value = value;
		this.weight = 1.0;
	}
	@Override
	public Point3D clone()
	{
		// The copy goes through the constructor, so its weight starts again at 1.0.
		return new Point3D(this.px, this.py, this.value);
	}
	public boolean isWithin(double px, double py, double radius)
	{
		double dx = px - this.px;
		double dy = py - this.py;
		double mag = Math.sqrt(1e-80 + dx * dx + dy * dy);
		// Strict comparison: a point exactly at the radius is not within.
		return mag < radius;
	}
	public void merge(double px, double py, double value)
	{
		// Running average: weight 1 at px 0 merged with 4 gives 2, then with 8 gives (2*2+8)/3 =
		// 4.
		this.px = (this.weight * this.px + px) / (this.weight + 1.0);
		this.py = (this.weight * this.py + py) / (this.weight + 1.0);
		this.value = (this.weight * this.value + value) / (this.weight + 1.0);
		this.weight += 1.0;
	}
	public void project(double px, double py, double dirX, double dirY) throws Exception
	{
		try
		{
			// evaluate the projection
			this.projection = (this.px - px) * dirX + (this.py - py) * dirY;
			// The closest point is exact only when (dirX, dirY) has unit length.
			this.closestX = px + dirX * this.projection;
			this.closestY = py + dirY * this.projection;

			// evaluate the distance of this point from the closest point on the projection line
			double dx = this.closestX - this.px;
			double dy = this.closestY - this.py;
			this.distance = Math.sqrt(1e-60 + dx * dx + dy * dy);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}
}
