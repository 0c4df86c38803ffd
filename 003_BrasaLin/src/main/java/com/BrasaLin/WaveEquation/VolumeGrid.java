package com.BrasaLin.WaveEquation;

import java.util.HashMap;

// A regular 3D grid of cubic cells (x, y rotated by the angle about the origin, z positive down) holding named
// property volumes [x][y][z]; sample() reads a property at the location that locate() set, trilinearly.
public class VolumeGrid
{
	public static final String SLOWNESS = "slowness", WAVEFIELD = "wavefield";

	protected int nx = 1, ny = 1, nz = 1;
	protected double angle = 0.0, spacing = 1.0, originX, originY, originZ;
	protected HashMap<String, float[][][]> properties = new HashMap<String, float[][][]>();
	protected double fx, fy, fz;

	public void setDimensions(int nx, int ny, int nz)
	{
		this.nx = Math.max(1, nx);
		this.ny = Math.max(1, ny);
		this.nz = Math.max(1, nz);
		properties.clear();
	}

	public void setAngle(double angle) { this.angle = angle; }
	public void setSpacing(double spacing) { this.spacing = spacing; }

	public void setOrigin(double x, double y, double z)
	{
		originX = x;
		originY = y;
		originZ = z;
	}

	public int sizeX() { return nx; }
	public int sizeY() { return ny; }
	public int sizeZ() { return nz; }
	public double getSpacing() { return spacing; }

	// the named volume, made (zero) on first use
	public float[][][] getPropertyVolume(String name)
	{
		float[][][] volume = properties.get(name);
		if (volume == null)
		{
			volume = new float[nx][ny][nz];
			properties.put(name, volume);
		}
		return volume;
	}

	// the fractional cell of a world location; with clamp it is kept inside the grid; false when outside
	public boolean locate(double x, double y, double z, boolean clamp)
	{
		double dx = x - originX, dy = y - originY;
		fx = (dx * Math.cos(angle) + dy * Math.sin(angle)) / spacing;
		fy = (dy * Math.cos(angle) - dx * Math.sin(angle)) / spacing;
		fz = (z - originZ) / spacing;
		boolean inside = fx >= 0 && fy >= 0 && fz >= 0 && fx <= nx - 1 && fy <= ny - 1 && fz <= nz - 1;
		if (clamp)
		{
			fx = Math.max(0, Math.min(nx - 1, fx));
			fy = Math.max(0, Math.min(ny - 1, fy));
			fz = Math.max(0, Math.min(nz - 1, fz));
		}
		return inside;
	}

	public int cellX() { return (int) Math.round(fx); }
	public int cellY() { return (int) Math.round(fy); }
	public int cellZ() { return (int) Math.round(fz); }

	public float sample(String name)
	{
		float[][][] v = getPropertyVolume(name);
		int i = Math.max(0, Math.min(nx - 2, (int) Math.floor(fx))), j = Math.max(0, Math.min(ny - 2, (int) Math.floor(fy)));
		int k = Math.max(0, Math.min(nz - 2, (int) Math.floor(fz)));
		if (nx < 2 || ny < 2 || nz < 2)
			return v[Math.min(cellX(), nx - 1)][Math.min(cellY(), ny - 1)][Math.min(cellZ(), nz - 1)];
		double a = fx - i, b = fy - j, c = fz - k, sum = 0;
		for (int n = 0; n < 8; n++)
		{
			int di = n & 1, dj = (n >> 1) & 1, dk = (n >> 2) & 1;
			sum += (di == 1 ? a : 1 - a) * (dj == 1 ? b : 1 - b) * (dk == 1 ? c : 1 - c) * v[i + di][j + dj][k + dk];
		}
		return (float) sum;
	}
}
