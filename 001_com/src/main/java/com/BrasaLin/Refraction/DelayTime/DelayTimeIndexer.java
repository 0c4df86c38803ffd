package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;

// gives an ensemble the header entries the delay-time analysis writes: offset, azimuth and each refractor's delays and velocities
public class DelayTimeIndexer
{
	protected static DelayTimeIndexer instance;

	public static DelayTimeIndexer getInstance()
	{
		if (instance == null)
			instance = new DelayTimeIndexer();
		return instance;
	}

	public void registerHeaders(Ensemble ensemble)
	{
		Tools_Ensemble.computeAzimuthAndOffset(ensemble);
		ensemble.prepDelayTimeAnalysisIndices();
	}
}
