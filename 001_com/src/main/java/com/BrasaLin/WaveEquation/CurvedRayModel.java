package com.BrasaLin.WaveEquation;

// wave modelling with the higher-order stencil, which follows rays bent by strong velocity contrasts more closely
public class CurvedRayModel extends WaveSolver
{
	@Override
	public void updateField(Geometry s)
	{
		updateFieldHighOrder(s);
	}
}
