package com.BrasaLin.WaveEquation;

import java.util.HashMap;

// a 3-D grid of cells (x, y, z) holding named fields of values, with a current position to read them at
public class Geometry
{
	// run state read by the solvers; a null state stops their loops
	protected static int[] buffer = new int[1];

	protected int sizeX = 1, sizeY = 1, sizeZ = 1;
	protected double spacing = 1, angle = 0, originX = 0, originY = 0, originZ = 0;
	protected final HashMap<String, float[][][]> fields = new HashMap<String, float[][][]>();
	protected int atX, atY, atZ;

	public static int[] getBuffer()
	{
		return buffer;
	}

	public static int[] getFlags()
	{
		return buffer;
	}

	public void setDimensions(int x, int y, int z)
	{
		sizeX = Math.max(1, x);
		sizeY = Math.max(1, y);
		sizeZ = Math.max(1, z);
		fields.clear();
	}

	public void setAngle(double angle) { this.angle = angle; }
	public void setSpacing(double spacing) { this.spacing = spacing; }

	public void setOrigin(double x, double y, double z)
	{
		originX = x;
		originY = y;
		originZ = z;
	}

	public int getSizeX() { return sizeX; }
	public int getSizeY() { return sizeY; }
	public int getSizeZ() { return sizeZ; }
	public double getSpacing() { return spacing; }
	public double originX() { return originX; }
	public double originY() { return originY; }
	public double originZ() { return originZ; }

	// the field's values indexed [x][y][z], made (zero) on first use
	public float[][][] getField(String name)
	{
		return fields.computeIfAbsent(name, k -> new float[sizeX][sizeY][sizeZ]);
	}

	public float[][][] getVolume(String name)
	{
		return getField(name);
	}

	public void setValue(String name, float value)
	{
		for (float[][] plane : getField(name))
			for (float[] row : plane)
				java.util.Arrays.fill(row, value);
	}

	// the current position: the cell nearest a world location (kept inside the grid when clamp is set)
	public void moveTo(double x, double y, double z, boolean clamp)
	{
		atX = (int) Math.round((x - originX) / spacing);
		atY = (int) Math.round((y - originY) / spacing);
		atZ = (int) Math.round((z - originZ) / spacing);
		if (clamp)
		{
			atX = Math.max(0, Math.min(sizeX - 1, atX));
			atY = Math.max(0, Math.min(sizeY - 1, atY));
			atZ = Math.max(0, Math.min(sizeZ - 1, atZ));
		}
	}

	public float getParameter(String name)
	{
		if (atX < 0 || atX >= sizeX || atY < 0 || atY >= sizeY || atZ < 0 || atZ >= sizeZ)
			return 0;
		return getField(name)[atX][atY][atZ];
	}
}
