package com.BrasaLin;

// A layered model at one end of a ray: layer velocities (velocities[0..layerCount]) and thicknesses
// (thicknesses[0..layerCount-1]); layerTime(n) is the one-way delay time (ms) through the layers above refractor n.
public class OffsetCurve
{
	public int layerCount = 0;
	public double[] velocities = new double[20];
	public double[] thicknesses = new double[20];

	public double layerTime(int refractor)
	{
		double time = 0.0, v = velocities[refractor];
		for (int k = 0; k < refractor && k < layerCount; k++)
			if (velocities[k] < v)
				time += thicknesses[k] * Math.sqrt(1.0 / (velocities[k] * velocities[k]) - 1.0 / (v * v));
		return 1000.0 * time;
	}
}
