/*
 * Holds named volumes indexed [x][y][z] that share one size. Each volume is allocated zero-filled
 * on first access and dropped when setSize changes the size. Reading takes two steps: moveTo turns
 * a world point into fractional cell indices kept in fields, and each later getValue samples a
 * volume at that point, so one moveTo serves several volumes.
 */
package com.BrasaLin;

import java.util.HashMap;

// A regular 3-D grid (x, y, z) of named float volumes, created on first use, with its origin and cell size;
// moveTo() picks a point at which getValue() reads a volume (nearest cell or trilinear).
public class Grid3D
{
	protected int nx = 1, ny = 1, nz = 1, angle = 0;
	protected double spacing = 1.0, x0, y0, z0;
	protected final HashMap<String, float[][][]> volumes = new HashMap<String, float[][][]>();
	protected double fx, fy, fz;
	protected boolean interpolate;

	public void setSize(int nx, int ny, int nz)
	{
		this.nx = Math.max(nx, 1);
		this.ny = Math.max(ny, 1);
		this.nz = Math.max(nz, 1);
		volumes.clear();
	}

	public void setAngle(int angle) { this.angle = angle; }
	public void setSpacing(double spacing) { this.spacing = spacing; }
	public void setOrigin(double x, double y, double z) { x0 = x; y0 = y; z0 = z; }
	public double originX() { return x0; }
	public double originY() { return y0; }
	public double originZ() { return z0; }
	public double cellSize() { return spacing; }
	public double getCellSize() { return spacing; }
	public int sizeX() { return nx; }
	public int sizeY() { return ny; }
	public int sizeZ() { return nz; }
	public int getWidth() { return nx; }
	public int getDepth() { return ny; }
	public int getHeight() { return nz; }

	public float[][][] layer(String name) { return volumes.computeIfAbsent(name, key -> new float[nx][ny][nz]); }
	public float[][][] getVolume(String name) { return layer(name); }
	public float[][][] getField(String name) { return layer(name); }

	public void fill(String name, float value)
	{
		for (float[][] plane : layer(name))
			for (float[] line : plane)
				java.util.Arrays.fill(line, value);
	}

	public void fillField(String name, float value) { fill(name, value); }

	public void moveTo(double x, double y, double z, boolean interpolate)
	{
		// Origin 100, spacing 10 and x = 125 give fx = 2.5; points outside the grid are clamped to
		// its first or last cell.
		fx = Math.max(0.0, Math.min(nx - 1, (x - x0) / spacing));
		fy = Math.max(0.0, Math.min(ny - 1, (y - y0) / spacing));
		fz = Math.max(0.0, Math.min(nz - 1, (z - z0) / spacing));
		this.interpolate = interpolate;
	}

	public float getValue(String name)
	{
		float[][][] v = layer(name);
		// Before any moveTo the point is cell (0, 0, 0) and the nearest-cell branch is used.
		if (!interpolate)
			return v[(int)Math.round(fx)][(int)Math.round(fy)][(int)Math.round(fz)];
		// The lower corner stops at n - 2 so that its neighbour stays inside: at fx = nx - 1 this
		// gives a = 1, which is the last cell's value, and a size of 1 uses index 0 for both
		// corners.
		int i = Math.min((int)fx, nx - 2 < 0 ? 0 : nx - 2), j = Math.min((int)fy, ny - 2 < 0 ? 0 : ny - 2), k = Math.min((int)fz, nz - 2 < 0 ? 0 : nz - 2);
		int i1 = Math.min(i + 1, nx - 1), j1 = Math.min(j + 1, ny - 1), k1 = Math.min(k + 1, nz - 1);
		double a = fx - i, b = fy - j, c = fz - k;
		double lower = (1 - a) * ((1 - b) * v[i][j][k] + b * v[i][j1][k]) + a * ((1 - b) * v[i1][j][k] + b * v[i1][j1][k]);
		double upper = (1 - a) * ((1 - b) * v[i][j][k1] + b * v[i][j1][k1]) + a * ((1 - b) * v[i1][j][k1] + b * v[i1][j1][k1]);
		return (float)((1 - c) * lower + c * upper);
	}
}
