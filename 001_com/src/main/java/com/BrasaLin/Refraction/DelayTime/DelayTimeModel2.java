/*
 * Plain public fields with defaults hold the wizard's state; nothing here checks them or ties them
 * together, so the pages read and write them directly.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;

// The choices of the delay-time model wizard: the model's name, where its delay times and datum come from,
// which refractor to use, and the tables the pages show.
public class DelayTimeModel2
{
	public enum DatumType
	{
		FixedElevation,
		FixedDepth,
		DatabaseColumn;

		public final String Description = name();
	}

	/**
	 * Shares FixedElevation, FixedDepth and DatabaseColumn with DatumType but adds two more, so
	 * ordinals agree only for the first two: DatabaseColumn is 2 in DatumType and 4 here.
	 */
	public enum DelayTimeSource
	{
		FixedElevation,
		FixedDepth,
		RefractorSurface,
		Surface,
		DatabaseColumn;

		public final String Description = name();
	}

	public enum DatumMode
	{
		None,
		ZeroMean,
		TieToAnother
	}

	public enum DelayCorrectionMode
	{
		Normal
	}

	public enum RefractorStrategy
	{
		AlwaysUseDeepestRefractor,
		JustUseIntermediateDatum
	}

	public String name = "";
	public DelayCorrectionMode correctionMode = DelayCorrectionMode.Normal;
	public RefractorStrategy refractorStrategy = RefractorStrategy.AlwaysUseDeepestRefractor;
	public DelayTimeSource timeSource = DelayTimeSource.FixedElevation;
	public DatumType datumType = DatumType.FixedElevation;
	public String columnName = "", datumColumn = "";
	/**
	 * Refractors are counted from 1 here, so the default selectedRefractor 1 with refractorCount 1
	 * picks the only refractor.
	 */
	public int refractorCount = 1, selectedRefractor = 1;
	public boolean overrideEnabled = false;
	public double velocity = 100.0, offset = 0, delayTime = 0, spacing = 0;
	public double fixedDepth = 200.0, fixedElevation = 0, depthOffset = 0, surfaceVelocity = 100.0, surfaceDepth = 0;
	public Table_Abstract dataRows = new Table_Memory(), elevationData = new Table_Memory(), depthData = new Table_Memory(), outputValues = new Table_Memory();
}
