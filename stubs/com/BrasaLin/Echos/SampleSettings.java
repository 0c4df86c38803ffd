// Stand-in for the seismic-processing system's Java API (a native host program that is not available): a buffer of trace samples.
package com.BrasaLin.Echos;

public class SampleSettings
{
	final float[] samples;

	SampleSettings(int count)
	{
		samples = new float[count];
	}
}
