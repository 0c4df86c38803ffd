package com.SoldeBex.FFT;

// 2D FFT of a panel of traces (columns of samples), zero-padded to powers of two, with a band-keeping filter.
public class FFT_2D_Wrapper
{
	protected int rows;
	protected int columns;
	protected double[][] re = new double[0][0];
	protected double[][] im = new double[0][0];

	public void setExternalDimensions(int samples, int traces)
	{
		rows = FFT_1D_Wrapper.paddedLength(samples);
		columns = FFT_1D_Wrapper.paddedLength(traces);
		re = new double[columns][rows];
		im = new double[columns][rows];
	}

	public void insertColumn_Float(int column, float[] values)
	{
		for (int i = 0; i < rows; i++)
		{
			re[column][i] = i < values.length ? values[i] : 0;
			im[column][i] = 0;
		}
	}

	public void getColumn_Float(int column, float[] values)
	{
		for (int i = 0; i < values.length && i < rows; i++)
			values[i] = (float) re[column][i];
	}

	public void forward()
	{
		transform(false);
	}

	public void inverse()
	{
		transform(true);
	}

	protected void transform(boolean inverse)
	{
		for (int c = 0; c < columns; c++)
			FFT_1D_Wrapper.transform(re[c], im[c], inverse);
		double[] rowRe = new double[columns], rowIm = new double[columns];
		for (int r = 0; r < rows; r++)
		{
			for (int c = 0; c < columns; c++)
			{
				rowRe[c] = re[c][r];
				rowIm[c] = im[c][r];
			}
			FFT_1D_Wrapper.transform(rowRe, rowIm, inverse);
			for (int c = 0; c < columns; c++)
			{
				re[c][r] = rowRe[c];
				im[c][r] = rowIm[c];
			}
		}
	}

	// Keeps the frequencies within the given fractions of the Nyquist frequency along the samples and along the traces.
	public void filter(double sampleFraction, double traceFraction)
	{
		double rowLimit = sampleFraction * rows / 2, columnLimit = traceFraction * columns / 2;
		for (int c = 0; c < columns; c++)
			for (int r = 0; r < rows; r++)
				if (Math.min(r, rows - r) > rowLimit || Math.min(c, columns - c) > columnLimit)
				{
					re[c][r] = 0;
					im[c][r] = 0;
				}
	}
}
