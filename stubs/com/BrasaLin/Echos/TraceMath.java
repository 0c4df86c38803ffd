// Stand-in for the seismic-processing system's Java API (a native host program that is not available): makes and reads sample buffers.
package com.BrasaLin.Echos;

public class TraceMath
{
	public static SampleSpec allocateSamples(int count)
	{
		return new SampleSpec(count);
	}

	public static float getSample(SampleSpec samples, int index)
	{
		return samples.samples[index];
	}
}
