package com.SoldeBex.Math;

// Accepts azimuths (radians) inside a wedge of the given width around a centre azimuth, and the opposite wedge when symmetric.
public class AzimuthSelector
{
	protected double centerAngle;
	protected double halfWidth = Math.PI / 8;
	protected boolean symmetric;

	public void setLimits(double centerAngle, double arcWidth, boolean symmetric)
	{
		this.centerAngle = centerAngle;
		this.halfWidth = 0.5 * Math.abs(arcWidth);
		this.symmetric = symmetric;
	}

	public boolean accept(double azimuth)
	{
		return distance(azimuth, centerAngle) <= halfWidth || (symmetric && distance(azimuth, centerAngle + Math.PI) <= halfWidth);
	}

	protected static double distance(double a, double b)
	{
		double d = Math.IEEEremainder(a - b, 2 * Math.PI);
		return Math.abs(d);
	}
}
