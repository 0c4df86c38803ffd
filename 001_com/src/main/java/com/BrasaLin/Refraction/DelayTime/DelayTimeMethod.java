/*
 * Holds the delay-time mode choices, maps them to and from list positions, and readies an
 * ensemble's delay-time header entries through one lazily made shared instance.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;

public class DelayTimeMethod
{
	public enum DelayTimeMode
	{
		SoftwareDeterminesBest,
		JustUseUpholeTime,
		None;

		public final String Description = name();
	}

	protected static DelayTimeMethod instance = null;

	public static DelayTimeMethod getInstance()
	{
		if (instance == null)
		{
			instance = new DelayTimeMethod();
		}
		return instance;
	}

	public static int toIndex(DelayTimeMode mode)
	{
		return mode == null ? 0 : mode.ordinal();
	}

	public static DelayTimeMode fromIndex(int index)
	{
		DelayTimeMode[] modes = DelayTimeMode.values();
		// Any index outside 0 to 2, such as -1 or 3, falls back to the first mode, just as a null
		// mode maps to 0 in toIndex.
		return (index >= 0 && index < modes.length) ? modes[index] : DelayTimeMode.SoftwareDeterminesBest;
	}

	// adds the header entries of the delay times and velocities of each refractor to the ensemble
	public void prepare(Ensemble ensemble)
	{
		if (ensemble != null)
		{
			ensemble.prepDelayTimeAnalysisIndices();
		}
	}
}
