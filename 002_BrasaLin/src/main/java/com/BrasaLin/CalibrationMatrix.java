package com.BrasaLin;

// Per row and CDP bin: weighted sums of a calibration pass and the values they average to,
// smoothed bin by bin through a grid.
public class CalibrationMatrix
{
	public float[][] values, baseCorrection, stressCorrection;
	public float[][] weightedReflSum, weightedOffsetReflSum, weightedOffsetSqSum, weightedOffsetSum, weightSum, misfitSum, traceCount;
	public boolean valid, ready, complete;
	protected CdpVolume inputVolume, auxiliaryVolume;

	public CalibrationMatrix(int rows, int bins)
	{
		values = new float[rows][bins + 1];
		baseCorrection = new float[rows][bins + 1];
		stressCorrection = new float[rows][bins + 1];
		resetWork(false);
	}

	// zeroes the sums; the values too unless keepValues
	public void resetWork(boolean keepValues)
	{
		int rows = values.length, bins = rows > 0 ? values[0].length : 0;
		weightedReflSum = new float[rows][bins];
		weightedOffsetReflSum = new float[rows][bins];
		weightedOffsetSqSum = new float[rows][bins];
		weightedOffsetSum = new float[rows][bins];
		weightSum = new float[rows][bins];
		misfitSum = new float[rows][bins];
		traceCount = new float[rows][bins];
		if (!keepValues)
			values = new float[rows][bins];
		valid = ready = complete = false;
	}

	// the starting values from the input volume, the corrections from the auxiliary one
	public void setInputVolume(CdpVolume volume)
	{
		inputVolume = volume;
		for (int r = 0; volume != null && r < Math.min(values.length, volume.values.length); r++)
			System.arraycopy(volume.values[r], 0, values[r], 0, Math.min(values[r].length, volume.values[r].length));
	}

	public void setAuxiliaryVolume(CdpVolume volume)
	{
		auxiliaryVolume = volume;
		for (int r = 0; volume != null && r < Math.min(baseCorrection.length, volume.values.length); r++)
			System.arraycopy(volume.values[r], 0, baseCorrection[r], 0, Math.min(baseCorrection[r].length, volume.values[r].length));
	}

	public float deflection(int bin, int row)
	{
		return values[row][bin];
	}

	// the value of a trace: the bin's value, plus its shift where the offset bends it (none at zero dip)
	public float traceDeflection(int bin, int row, float shift, boolean useOffsetBend, boolean zeroDip)
	{
		return values[row][bin] + (useOffsetBend && !zeroDip ? shift : 0f);
	}

	// adds the weighted mean of the sums to the values; stressCorrection: the slope of a linear fit in offset times the
	// mean offset (0 where the offsets do not spread)
	public void averageSums()
	{
		for (int r = 0; r < values.length; r++)
			for (int b = 0; b < values[r].length; b++)
			{
				float w = weightSum[r][b];
				if (w <= 0f)
					continue;
				float meanOffset = weightedOffsetSum[r][b] / w, meanRefl = weightedReflSum[r][b] / w;
				float spread = weightedOffsetSqSum[r][b] / w - meanOffset * meanOffset;
				float slope = spread > 1.0e-6f ? (weightedOffsetReflSum[r][b] / w - meanOffset * meanRefl) / spread : 0f;
				values[r][b] += meanRefl;
				stressCorrection[r][b] = slope * meanOffset;
			}
	}

	// puts the bin's values (one per row) into the grid's first inline as samples
	public void loadBin(DrawableItem grid, int bin)
	{
		for (int r = 0; r < values.length && grid.sampleGrid.length > 0 && r < grid.sampleGrid[0].length; r++)
			grid.addSample(grid.inlineMin(), grid.crosslineMin() + r, 1f, values[r][bin], 1f);
	}

	// smooths the grid with its smoothing settings and takes the bin's values back
	public void smoothBin(DrawableItem grid, int bin)
	{
		grid.smooth(1);
		for (int r = 0; r < values.length && grid.sampleGrid.length > 0 && r < grid.sampleGrid[0].length; r++)
			values[r][bin] = grid.sampleGrid[0][r];
	}

	public void close()
	{
		inputVolume = auxiliaryVolume = null;
	}
}
