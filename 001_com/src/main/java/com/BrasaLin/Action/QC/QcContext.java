package com.BrasaLin.Action.QC;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Seismic.SeismicLine;

// runs the processing sequence over every trace of a seismic line; the traces it cannot process are counted as failures
public class QcContext extends BaseAction
{
	public SeismicLine seismicLine;
	public EnsembleWorker_Sequence worker;
	public com.BrasaLin.Stack.StackParameters parameters = new com.BrasaLin.Stack.StackParameters();
	public int processed = 0, rejected = 0;

	public boolean execute(IProgressMonitor monitor)
	{
		processed = rejected = 0;
		int count = seismicLine.getEntryCount();
		Ensemble ensemble = new Ensemble();
		for (int i = 0; i < count && !cancelled; i++)
		{
			try
			{
				seismicLine.readTrace(i, ensemble);
				if (worker.work(ensemble) == null)
					rejected++;
				else
					processed++;
			}
			catch (Exception e) { ExceptionMonitor.add(e); rejected++; }
			setPercentDone(100.0 * (i + 1) / count);
		}
		failed = count > 0 && processed == 0;
		return !failed;
	}
}
