/*
 * Searches evenly spaced linear-moveout velocities between MinimumVelocity and MaximumVelocity.
 * Each candidate is applied to a clone of the input and scored by stackEnergy. The input itself is
 * moved only once, with the winning velocity, which is then written into every trace's velocity
 * header column.
 */
package com.BrasaLin.Ensemble.Worker.Moveout;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Ensemble.Worker.TraceStage;

// scans linear-moveout velocities, applies the one whose stack has the most energy and records it in the trace headers
public class MoveoutStageE extends TraceStage
{
	public static final String MinimumKey = "MinimumVelocity", MaximumKey = "MaximumVelocity", StepsKey = "Steps";

	protected void process(Ensemble input)
	{
		double minimum = value(MinimumKey, 500.0), maximum = value(MaximumKey, 6000.0);
		// At least two steps keep the division by steps - 1 valid and try both ends of the range.
		// The defaults 500 to 6000 with 50 steps are spaced about 112.24 apart.
		int steps = Math.max(2, parameters.int_get(StepsKey, 50));
		// Energy is a sum of squares and so is never negative, which means the -1 start lets the
		// first trial win. Because the test is strict, ties keep the lower velocity.
		double best = 0, bestEnergy = -1;
		for (int s = 0; s < steps; s++)
		{
			double velocity = minimum + s * (maximum - minimum) / (steps - 1);
			Ensemble trial = input.clone();
			// Any failed trial ends the stage before the input is changed.
			if (!Tools_Ensemble.applyLinearMoveout(trial, velocity))
			{
				success = false;
				errorMessage = "no offsets";
				return;
			}
			double energy = stackEnergy(trial);
			if (energy > bestEnergy)
			{
				bestEnergy = energy;
				best = velocity;
			}
		}
		Tools_Ensemble.applyLinearMoveout(input, best);
		int index = input.dictionary().addEntry(Tools_Ensemble.TraceTable, Tools_Ensemble.VelocityColumn, DataType.Float);
		for (int t = 0; t < input.traceCount(); t++)
			input.trace(t).header().putDouble(index, best);
	}

	// energy of the sum of the traces, each sample placed at its shifted time on a common grid
	protected double stackEnergy(Ensemble ensemble)
	{
		java.util.HashMap<Long, Double> sum = new java.util.HashMap<Long, Double>();
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			if (!ensemble.trace(t).hasData())
				continue;
			float[] values = ensemble.trace(t).data().array();
			// The 1e-3 floor keeps the division below finite when a trace reports a zero interval.
			double first = ensemble.trace(t).data().getFirstSampleCoord_WithShifts(), interval = Math.max(ensemble.trace(t).data().getSampleInterval(), 1e-3);
			for (int n = 0; n < values.length; n++)
				sum.merge(Math.round((first + n * interval) / interval), (double) values[n], Double::sum);
		}
		// Squaring the summed bins rewards velocities that line traces up: aligned samples add
		// before squaring, while misaligned ones stay apart.
		double energy = 0;
		for (double value : sum.values())
			energy += value * value;
		return energy;
	}
}
