package com.BrasaLin;

import java.util.ArrayList;

// A line segment set of a geometry project: its id and number, three values and its points (x, y pairs).
public class SegmentRecord
{
	public final GeometryProject owner;
	public int id = 0, number = 0;
	public double valueD, valueE, valueF;
	public final ArrayList<int[]> points = new ArrayList<int[]>();

	public SegmentRecord(GeometryProject owner)
	{
		this.owner = owner;
	}

	public void addPoints(int x1, int y1, int x2, int y2)
	{
		points.add(new int[] { x1, y1 });
		points.add(new int[] { x2, y2 });
	}
}
