package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Ensemble.Worker.TraceStage;

// takes a linear moveout of the given velocity back out of the traces
public class MoveoutStageD extends TraceStage
{
	public static final String VelocityKey = "Velocity";

	protected void process(Ensemble input)
	{
		if (!Tools_Ensemble.applyLinearMoveout(input, value(VelocityKey, 2000.0), true))
		{
			success = false;
			errorMessage = "no offsets";
		}
	}
}
