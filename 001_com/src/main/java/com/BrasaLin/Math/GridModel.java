package com.BrasaLin.Math;

// a grid of map cells numbered by index: where a cell lies and which cell a location falls in
public interface GridModel
{
	GridModel clone();

	void save(String filepath);

	void load(String filepath);

	void resetBounds();

	void expandBounds(double centerX, double centerY, double radius);

	void updateTransform(boolean resetBounds);

	double gridX(int index);

	double gridY(int index);

	int nearestIndex(double x, double y);

	double getSpacing();

	default int indexAt(double x, double y)
	{
		return nearestIndex(x, y);
	}

	default double binX(int index)
	{
		return gridX(index);
	}

	default double binY(int index)
	{
		return gridY(index);
	}

	default double getX(int index)
	{
		return gridX(index);
	}

	default double getY(int index)
	{
		return gridY(index);
	}
}
