/*
 * Interpolator contract: load a sampled trace, check it, then read values from it.
 */
package com.SoldeBex.Data.Seismic;

public interface ITraceInterpolator
{
	void prepareInput(float[] data, float firstSampleCoord, float sampleInterval);
	boolean inputValid();
	float interpolate(float sampleCoord);
	void interpolate(float[] output, float firstSampleCoord, float sampleInterval);
}
