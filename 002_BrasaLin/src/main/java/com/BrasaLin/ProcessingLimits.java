package com.BrasaLin;


// Which refracting layer a trace belongs to: the first layer whose crossover distance its offset does not reach.
public class ProcessingLimits
{
	public static final String CrossoverKey = "CrossoverDistance";
	public static int limit = 0;
	protected final double[] crossovers;

	public ProcessingLimits(ProcessingSettings settings)
	{
		int layers = settings.layers().count();
		crossovers = new double[layers];
		for (int layer = 1; layer <= layers; layer++)
			crossovers[layer - 1] = settings.double_get(CrossoverKey + layer, layer * 1000.0);
	}

	// the layer (1 ...) for the offset, 0 when it lies beyond the last crossover; the midpoint (x, y) does not change it
	public int findLayer(double x, double y, double offset)
	{
		for (int layer = 1; layer <= crossovers.length; layer++)
			if (offset < crossovers[layer - 1])
				return layer;
		return 0;
	}
}
