package com.BrasaLin;

// The wave-field simulator as a step filter: initialize places the source, setBoundary the damping,
// each step advances the field once (second order).
public class CoarseFilter extends WaveSimulator
{
	public void initialize(Grid3D grid, double x, double y, double z, double timeStep)
	{
		placeSource(grid, x, y, z, timeStep);
	}

	public void setBoundary(Grid3D grid, int width, double coefficient)
	{
		initDamping(grid, width, coefficient);
	}

	public void step(Grid3D grid, float interval)
	{
		advanceWavefield(grid);
	}
}
