// Stand-in for the seismic-processing system's Java API (a native host program that is not available): makes and reads sample buffers.
package com.BrasaLin.Echos;

public class TraceSampler
{
	public static SampleSettings create(int count)
	{
		return new SampleSettings(count);
	}

	public static float sample(SampleSettings samples, int index)
	{
		return samples.samples[index];
	}
}
