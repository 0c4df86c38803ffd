package com.BrasaLin;

// A point in world units.
public class Coordinate
{
	protected final double x, y;

	public Coordinate(double x, double y)
	{
		this.x = x;
		this.y = y;
	}

	public double getX() { return x; }
	public double getY() { return y; }
}
