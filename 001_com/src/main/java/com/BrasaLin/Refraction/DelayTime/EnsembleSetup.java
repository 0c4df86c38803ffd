package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;

// readies an ensemble for the delay-time analysis: its header entries and the clearing of each trace's pick errors
public class EnsembleSetup
{
	protected static EnsembleSetup instance;

	public static EnsembleSetup getInstance()
	{
		if (instance == null)
			instance = new EnsembleSetup();
		return instance;
	}

	public void prepare(Ensemble ensemble)
	{
		DelayTimeIndexer.getInstance().registerHeaders(ensemble);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace.DelayTimePickError error = ensemble.trace(t).delayTimePickErrorData();
			error.error = -9999.0F;
			error.step = 0;
		}
	}
}
