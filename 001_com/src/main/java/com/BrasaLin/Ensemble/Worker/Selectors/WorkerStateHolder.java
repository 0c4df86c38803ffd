package com.BrasaLin.Ensemble.Worker.Selectors;

import com.BrasaLin.Refraction.RefractionModel;

// the projects a selector worker is bound to while it is edited; none unless bound
public class WorkerStateHolder
{
	protected static RefractionModel[] state = null;

	public static RefractionModel[] getWorkerState()
	{
		return state;
	}
}
