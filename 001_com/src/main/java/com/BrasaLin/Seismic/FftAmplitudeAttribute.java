package com.BrasaLin.Seismic;

// a trace waiting to be written to a seismic line: samples packed as 16-bit values with their scale, and its header keys
public class FftAmplitudeAttribute
{
	public short[] samples = new short[0];
	public float scale = 1.0f;
	public int ValueSource, reloadItem, slot;
}
