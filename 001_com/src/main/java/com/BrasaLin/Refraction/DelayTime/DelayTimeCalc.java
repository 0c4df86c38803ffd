package com.BrasaLin.Refraction.DelayTime;

// a stack of flat layers (thickness, velocity) over refractors: delay times and replacement corrections of refractor k (1 = base of the first layer)
public class DelayTimeCalc
{
	public static final int MaxLayers = 10;

	public int layerCount = 1;
	public double[] thicknesses = new double[MaxLayers];
	public double[] velocities = new double[MaxLayers + 1];
	public double[] thickness = thicknesses;
	public double[] velocity = velocities;

	// one-way delay time of refractor k: the layers above it, each h * sqrt(1/v^2 - 1/vk^2)
	public double delayTime(int k)
	{
		double refractor = velocities[Math.min(k, layerCount)], sum = 0;
		for (int i = 0; i < Math.min(k, layerCount); i++)
			if (velocities[i] > 0 && velocities[i] < refractor)
				sum += thicknesses[i] * Math.sqrt(1.0 / (velocities[i] * velocities[i]) - 1.0 / (refractor * refractor));
		return sum;
	}

	// vertical time correction that replaces the layers above refractor k by refractor velocity
	public double delayCorrection(int k)
	{
		double refractor = velocities[Math.min(k, layerCount)], sum = 0;
		for (int i = 0; i < Math.min(k, layerCount); i++)
			if (velocities[i] > 0 && refractor > 0)
				sum += thicknesses[i] * (1.0 / velocities[i] - 1.0 / refractor);
		return sum;
	}
}
