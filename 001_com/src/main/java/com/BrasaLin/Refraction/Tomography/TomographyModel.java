package com.BrasaLin.Refraction.Tomography;

import java.io.BufferedReader;
import java.io.FileReader;

// A velocity model (m/s) on a regular grid of cubic cells: countX by countY cells on the map from originX, originY,
// countZ levels downward from the elevation originZ. Its file holds "originX originY originZ spacing countX countY countZ"
// then the velocities, x fastest, then y, then downward.
public class TomographyModel
{
	public double originX, originY, originZ, spacing;
	public int countX, countY, countZ;
	public float[] velocity;
	public double travelTime = 0, value = 0;

	public TomographyModel(double originX, double originY, double originZ, double spacing, int countX, int countY, int countZ)
	{
		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;
		this.spacing = spacing;
		this.countX = countX;
		this.countY = countY;
		this.countZ = countZ;
		velocity = new float[countX * countY * countZ];
	}

	public TomographyModel(String fileName) throws Exception
	{
		try (BufferedReader in = new BufferedReader(new FileReader(fileName)))
		{
			java.io.StreamTokenizer t = new java.io.StreamTokenizer(in);
			double[] h = new double[7];
			for (int i = 0; i < 7 && t.nextToken() != java.io.StreamTokenizer.TT_EOF; i++)
				h[i] = t.nval;
			originX = h[0]; originY = h[1]; originZ = h[2]; spacing = h[3];
			countX = (int) h[4]; countY = (int) h[5]; countZ = (int) h[6];
			velocity = new float[countX * countY * countZ];
			for (int i = 0; i < velocity.length && t.nextToken() != java.io.StreamTokenizer.TT_EOF; i++)
				velocity[i] = (float) t.nval;
		}
	}

	public double getSpacing() { return spacing; }

	// the velocity of the cell holding a point, the nearest cell for points outside
	public double velocityAt(double x, double y, double z)
	{
		int ix = Math.max(0, Math.min(countX - 1, (int) Math.floor((x - originX) / spacing)));
		int iy = Math.max(0, Math.min(countY - 1, (int) Math.floor((y - originY) / spacing)));
		int iz = Math.max(0, Math.min(countZ - 1, (int) Math.floor((originZ - z) / spacing)));
		return velocity[ix + countX * (iy + countY * iz)];
	}

	// time (ms) of the straight ray, summing the slowness in steps of a quarter cell
	protected double straightTime(double x1, double y1, double z1, double x2, double y2, double z2)
	{
		double length = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) + (z2 - z1) * (z2 - z1));
		int steps = Math.max(1, (int) Math.ceil(4 * length / spacing));
		double time = 0;
		for (int i = 0; i < steps; i++)
		{
			double f = (i + 0.5) / steps;
			double v = velocityAt(x1 + f * (x2 - x1), y1 + f * (y2 - y1), z1 + f * (z2 - z1));
			if (v > 0)
				time += length / steps / v;
		}
		return 1000.0 * time;
	}

	public void computeTravelTime(double shotX, double shotY, double shotZ, double receiverX, double receiverY, double receiverZ)
	{
		travelTime = straightTime(shotX, shotY, shotZ, receiverX, receiverY, receiverZ);
	}

	public TomographyRay createRay() { return new TomographyRay(); }

	public void setupRay(TomographyRay ray, double shotX, double shotY, double receiverX, double receiverY)
	{
		ray.setup(this, shotX, shotY, receiverX, receiverY);
	}

	// sets value to the velocity at the model top at a map location; between cell centres it is interpolated
	// when asked, and a location outside the grid gives NaN unless clamped
	public void locate(double x, double y, boolean interpolate, boolean clamp)
	{
		double fx = (x - originX) / spacing - 0.5, fy = (y - originY) / spacing - 0.5;
		if (!clamp && (fx < -0.5 || fy < -0.5 || fx > countX - 0.5 || fy > countY - 0.5))
		{
			value = Double.NaN;
			return;
		}
		fx = Math.max(0, Math.min(countX - 1, fx));
		fy = Math.max(0, Math.min(countY - 1, fy));
		if (!interpolate)
		{
			value = velocity[(int) Math.round(fx) + countX * (int) Math.round(fy)];
			return;
		}
		int ix = Math.min((int) fx, countX - 2), iy = Math.min((int) fy, countY - 2);
		if (ix < 0 || iy < 0)
		{
			value = velocity[(int) Math.round(fx) + countX * (int) Math.round(fy)];
			return;
		}
		double ax = fx - ix, ay = fy - iy;
		value = (1 - ax) * (1 - ay) * velocity[ix + countX * iy] + ax * (1 - ay) * velocity[ix + 1 + countX * iy]
			+ (1 - ax) * ay * velocity[ix + countX * (iy + 1)] + ax * ay * velocity[ix + 1 + countX * (iy + 1)];
	}

	public TomographySection newSection()
	{
		TomographySection section = new TomographySection();
		section.top = originZ;
		section.spacing = spacing;
		return section;
	}

	// samples the model along the map line from (x1, y1) to (x2, y2), a column every cell, a row every level
	public void fillSection(TomographySection section, double x1, double y1, double x2, double y2)
	{
		double length = Math.hypot(x2 - x1, y2 - y1);
		int columns = 1 + (int) Math.round(length / spacing);
		section.startX = x1;
		section.startY = y1;
		section.endX = x2;
		section.endY = y2;
		section.values = new float[columns][countZ];
		for (int c = 0; c < columns; c++)
		{
			double f = columns > 1 ? (double) c / (columns - 1) : 0;
			for (int r = 0; r < countZ; r++)
				section.values[c][r] = (float) velocityAt(x1 + f * (x2 - x1), y1 + f * (y2 - y1), originZ - (r + 0.5) * spacing);
		}
	}
}
