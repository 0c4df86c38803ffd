// Stand-in for the seismic-processing system's Java API (a native host program that is not available): a buffer of trace samples.
package com.BrasaLin.Echos;

public class SampleSpec
{
	final float[] samples;

	SampleSpec(int count)
	{
		samples = new float[count];
	}
}
