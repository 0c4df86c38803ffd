package com.BrasaLin;

// The mapping of a chart view between world units and pixels: pixel = scale * world + offset.
public class PlotArea
{
	public static int counter = 0;
	protected double xScale = 1, xOffset = 0, yScale = 1, yOffset = 0;

	// fits the world box into the pixel box (y upwards), keeping one scale for both axes when equalScale
	public void fit(double minX, double maxX, double minY, double maxY, int width, int height, boolean equalScale)
	{
		xScale = width / Math.max(maxX - minX, 1.0e-9);
		yScale = height / Math.max(maxY - minY, 1.0e-9);
		if (equalScale)
			xScale = yScale = Math.min(xScale, yScale);
		yScale = -yScale;
		xOffset = 0.5 * width - xScale * 0.5 * (minX + maxX);
		yOffset = 0.5 * height - yScale * 0.5 * (minY + maxY);
	}

	public double xScale() { return xScale; }
	public double xOffset() { return xOffset; }
	public double yScale() { return yScale; }
	public double yOffset() { return yOffset; }
	public double screenToWorldX(int x) { return (x - xOffset) / xScale; }
	public double screenToWorldY(int y) { return (y - yOffset) / yScale; }
}
