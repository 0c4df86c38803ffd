package com.BrasaLin;

// Values per CDP bin and row, from which a calibration matrix starts.
public class CdpVolume
{
	public final float[][] values;

	public CdpVolume(int rows, int bins)
	{
		values = new float[rows][bins];
	}
}
