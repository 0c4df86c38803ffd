/*
 * Builds the path once from the points in order, closing the last point back to the first.
 * contains() then uses Path2D's insideness test.
 */
package com.BrasaLin;

import java.awt.geom.Path2D;
import java.util.List;

// A closed polygon of map points; selects what lies inside it.
public class RangeFilter
{
	protected final Path2D.Double polygon = new Path2D.Double();
	protected final int count;

	public RangeFilter(List<double[]> points)
	{
		count = points.size();
		for (int i = 0; i < count; i++)
		{
			if (i == 0)
				polygon.moveTo(points.get(i)[0], points.get(i)[1]);
			else
				polygon.lineTo(points.get(i)[0], points.get(i)[1]);
		}
		polygon.closePath();
	}

	public int pointCount() { return count; }

	public boolean contains(double x, double y)
	{
		// Fewer than three points enclose no area, so nothing is inside.
		return count >= 3 && polygon.contains(x, y);
	}
}
