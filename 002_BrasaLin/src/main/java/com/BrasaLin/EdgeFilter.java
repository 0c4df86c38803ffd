package com.BrasaLin;

// The wave-field simulator as a step filter whose steps are second order (order 0) or fourth order (order 1).
public class EdgeFilter extends CoarseFilter
{
	public void step(Grid3D grid, float interval, int order)
	{
		if (order == 0)
			advanceWavefield(grid);
		else
			advanceWavefieldHighOrder(grid);
	}
}
