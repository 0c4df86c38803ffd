package com.BrasaLin.Refraction.DelayTime;

// A layered model under a station: thicknesses of the layers from the top (all but the last) and their velocities.
// The delay time of layer n is the time (ms) the head wave along the top of layer n spends crossing the layers above
// it, less the time it would take at the speed of layer n; none for layers below the layer count.
public class DelayTimeState
{
	public int layerCount = 1;
	public double[] thicknesses = new double[8];
	public double[] velocities = new double[8];

	public double delayTime(int layer)
	{
		double t = 0.0;
		if (layer > layerCount)
			return t;
		for (int j = 0; j < layer && j < thicknesses.length; j++)
		{
			double a = 1.0 / (velocities[j] * velocities[j]) - 1.0 / (velocities[layer] * velocities[layer]);
			if (a > 0)
				t += thicknesses[j] * Math.sqrt(a);
		}
		return 1000.0 * t;
	}
}
