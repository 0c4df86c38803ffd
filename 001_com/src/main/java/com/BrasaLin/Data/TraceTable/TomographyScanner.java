package com.BrasaLin.Data.TraceTable;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.ITraceTableScannerMonitor;
import com.BrasaLin.Windows.Java2D.Paintables.TomographyLayer;

// Feeds the first-break time of every picked trace, at its midpoint and offset, to a linear refraction model.
public class TomographyScanner extends TraceScanner
{
	protected TomographyLayer tomography;

	public TomographyScanner(TomographyLayer tomography)
	{
		this.tomography = tomography;
	}

	public void execute(ITraceTable traceTable, ITraceTableScannerMonitor monitor) throws Exception
	{
		scan(traceTable, monitor);
	}

	@Override
	public void processRow() throws Exception
	{
		if (currentTime > 0)
			tomography.addSample(midX, midY, offset, currentTime);
	}

	@Override
	public void finish() throws Exception
	{
	}
}
