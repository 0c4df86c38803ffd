package com.BrasaLin.WaveEquation;

// wave modelling that advances by a time span with the stencil chosen per call: 0 second order, 1 higher order
public class StraightRayModel extends WaveSolver
{
	public void advanceTime(Geometry s, double timeIncrement, int order) throws Exception
	{
		if (order == 0)
		{
			advanceTime(s, timeIncrement);
			return;
		}
		int steps = (int) (0.001 * timeIncrement / timeStep);
		for (int step = 0; step < steps; step++)
		{
			updateFieldHighOrder(s);
			currentTime += timeStep;
		}
	}
}
