package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Ensemble.Worker.TraceStage;

// normal (hyperbolic) moveout correction with one velocity, up to a maximum offset
public class MoveoutStageC extends TraceStage
{
	public static final String VelocityKey = "Velocity", OffsetKey = "MaximumOffset";

	protected void process(Ensemble input)
	{
		if (!Tools_Ensemble.applyNormalMoveout(input, value(VelocityKey, 2000.0), value(OffsetKey, 1.0e9)))
		{
			success = false;
			errorMessage = "no offsets";
		}
	}
}
