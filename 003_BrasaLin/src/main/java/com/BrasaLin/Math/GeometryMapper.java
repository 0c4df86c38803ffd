/*
 * Declares a copyable mapping between x/y coordinates and integer indices, saved to and loaded
 * from files, with bounds grown by squares.
 */
package com.BrasaLin.Math;

public interface GeometryMapper
{
	GeometryMapper clone();
	void saveToFile(String fileName);
	void loadFromFile(String fileName);
	void resetBounds();
	void includeSquare(double originX, double originY, double halfSideLength);
	void recalculate(boolean resetBounds);
	double pointX(int index);
	double pointY(int index);
	int toIndex(double x, double y);
	double getScale();
}
