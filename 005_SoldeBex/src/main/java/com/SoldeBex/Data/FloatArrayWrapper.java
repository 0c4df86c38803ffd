/*
 * Wraps one sample array with its sample interval, first-sample coordinate, accumulated shift and
 * polarity.
 */
package com.SoldeBex.Data;

import java.util.Arrays;

public class FloatArrayWrapper
{
	protected float[] data = new float[0];
	protected float firstSampleCoord = 0.0f;
	protected float shift = 0.0f;
	protected float sampleInterval = 1.0f;
	protected int polarity = 1;

	public int length() { return data.length; }

	public float[] array() { return data; }

	public float getSample(int index) { return data[index]; }

	public String getStringValue(int index) { return Float.toString(data[index]); }

	public void insertArray(float[] values, int count)
	{
		// The array is reallocated only when the length changes, so an array returned earlier by
		// array() may still be the live buffer.
		if (data.length != count)
			data = new float[count];
		System.arraycopy(values, 0, data, 0, count);
	}

	/**
	 * Copies as many samples as both arrays hold.
	 */
	public void copyToArray(float[] destination) { System.arraycopy(data, 0, destination, 0, Math.min(data.length, destination.length)); }

	public float[] cloneData() { return Arrays.copyOf(data, data.length); }

	public float absoluteMax()
	{
		float max = 0.0f;
		for (float value : data)
			max = Math.max(max, Math.abs(value));
		return max;
	}

	public void setPolarity(int polarity)
	{
		// Any change of the polarity value negates every sample: 1 to -1 flips them, and -1 back
		// to 1 restores them.
		if (polarity != this.polarity)
			for (int i = 0; i < data.length; i++)
				data[i] = -data[i];
		this.polarity = polarity;
	}

	public float getSampleInterval() { return sampleInterval; }
	public void setSampleInterval(float sampleInterval) { this.sampleInterval = sampleInterval; }

	public void setFirstSampleCoord(float firstSampleCoord) { this.firstSampleCoord = firstSampleCoord; }

	/**
	 * Shifts add up, are not reset by setFirstSampleCoord, and are applied only when the
	 * coordinate is read.
	 */
	public void addShiftToFirstSampleCoord(float shift) { this.shift += shift; }

	public float getFirstSampleCoord_WithShifts() { return firstSampleCoord + shift; }
}
