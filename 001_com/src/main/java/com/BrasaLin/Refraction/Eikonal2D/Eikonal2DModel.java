package com.BrasaLin.Refraction.Eikonal2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.nio.file.Files;

// a 2-D velocity section (distance along the line x elevation) read from a model folder; travel times from a source are
// found by solving the eikonal equation on its grid
public class Eikonal2DModel
{
	public static final String ModelFile = "model.txt";

	protected int nx, nz;
	protected double spacing, originX, topZ;
	protected float[] slowness;
	protected double[] times;
	protected boolean valid = false;

	// the file holds: nx nz spacing originX topElevation, then nx*nz velocities (row by row from the top)
	public Eikonal2DModel(String directory)
	{
		try
		{
			File file = new File(directory, ModelFile);
			if (!file.isFile())
				return;
			String[] tokens = new String(Files.readAllBytes(file.toPath())).trim().split("\\s+");
			nx = Integer.parseInt(tokens[0]);
			nz = Integer.parseInt(tokens[1]);
			spacing = Double.parseDouble(tokens[2]);
			originX = Double.parseDouble(tokens[3]);
			topZ = Double.parseDouble(tokens[4]);
			slowness = new float[nx * nz];
			for (int i = 0; i < nx * nz; i++)
				slowness[i] = (float) (1000.0 / Double.parseDouble(tokens[5 + i]));
			valid = nx > 1 && nz > 1 && spacing > 0;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			valid = false;
		}
	}

	public boolean isValid()
	{
		return valid;
	}

	// travel times (ms) from a source at the surface above sourceX (less its depth), within maxOffset of it
	public void setupShot(int shot, double lineOrigin, double sourceX, double receiverX, double sourceDepth, double maxOffset)
	{
		times = new double[nx * nz];
		java.util.Arrays.fill(times, Double.MAX_VALUE);
		int sx = clamp((int) Math.round((sourceX - originX) / spacing), nx), sz = clamp((int) Math.round(sourceDepth / spacing), nz);
		times[sz * nx + sx] = 0;
		for (int iteration = 0; iteration < 4; iteration++)
			for (int direction = 0; direction < 4; direction++)
				for (int a = 0; a < nz; a++)
					for (int b = 0; b < nx; b++)
						update((direction & 1) == 0 ? b : nx - 1 - b, (direction & 2) == 0 ? a : nz - 1 - a);
	}

	protected int clamp(int index, int size)
	{
		return Math.max(0, Math.min(size - 1, index));
	}

	// one upwind update of the eikonal equation at a node
	protected void update(int x, int z)
	{
		double tx = Math.min(x > 0 ? times[z * nx + x - 1] : Double.MAX_VALUE, x < nx - 1 ? times[z * nx + x + 1] : Double.MAX_VALUE);
		double tz = Math.min(z > 0 ? times[(z - 1) * nx + x] : Double.MAX_VALUE, z < nz - 1 ? times[(z + 1) * nx + x] : Double.MAX_VALUE);
		if (tx == Double.MAX_VALUE && tz == Double.MAX_VALUE)
			return;
		double f = slowness[z * nx + x] * spacing, t;
		if (Math.abs(tx - tz) >= f)
			t = Math.min(tx, tz) + f;
		else
			t = (tx + tz + Math.sqrt(2 * f * f - (tx - tz) * (tx - tz))) / 2;
		if (t < times[z * nx + x])
			times[z * nx + x] = t;
	}

	// travel time (ms) to a point given by its line position x and elevation z; large when outside the section
	public float travelTime(int shot, double x, double y, double z)
	{
		if (times == null)
			return Float.MAX_VALUE;
		double u = (x - originX) / spacing, v = (topZ - z) / spacing;
		if (u < 0 || v < 0 || u > nx - 1 || v > nz - 1)
			return Float.MAX_VALUE;
		int i = Math.min((int) u, nx - 2), j = Math.min((int) v, nz - 2);
		double fu = u - i, fv = v - j;
		return (float) ((1 - fu) * (1 - fv) * times[j * nx + i] + fu * (1 - fv) * times[j * nx + i + 1]
				+ (1 - fu) * fv * times[(j + 1) * nx + i] + fu * fv * times[(j + 1) * nx + i + 1]);
	}
}
