package com.BrasaLin;

// A rectangular cell of a tile grid with the surface value it shows.
public class Cell
{
	protected final Bounds bounds;
	public final float value;

	public Cell(Coordinate center, double width, double height, float value)
	{
		bounds = new Bounds(null, center.getX() - width / 2, center.getY() + height / 2, center.getX() + width / 2, center.getY() - height / 2);
		this.value = value;
	}

	public Bounds getBounds() { return bounds; }
}
