package com.BrasaLin;

import com.SoldeBex.Windows.Shared.IProgressMonitor;

// The binned calibration with its target bin size scaled by binScale.
public class ScaledTraceCalibrator extends TraceCalibrator
{
	public float binScale = 1f;

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		double size = targetBinSize;
		targetBinSize = size * binScale;
		try { return super.execute(monitor); }
		finally { targetBinSize = size; }
	}
}
