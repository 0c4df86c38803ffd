/*
 * Each getter reads its setting from the tree on every call and falls back to a default when the
 * setting is absent, so changes to the tree take effect at once.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;

// The processing settings: a parameter tree with the values the processing steps read.
public class ProcessingSettings extends ParameterTree
{
	// a number of layers or of layer velocities
	public static class Count
	{
		protected final int n;
		public Count(int n) { this.n = n; }
		public int count() { return n; }
	}

	public static final String BinSize = "BinSize", CalculateToPoint = "CalculateToPoint", ComputeTravelTimes = "ComputeTravelTimes";
	public static final String LayerCount = "LayerCount", Precision = "Precision", VelocityCount = "VelocityCount", Enabled = "Enabled", GeometryOptions = "GeometryOptions";

	/**
	 * Taken from the tree once, when the settings object is constructed.
	 */
	public ParameterTree geometryOptions = ParameterTree_get(GeometryOptions);

	public int precision() { return int_get(Precision, 1); }
	public double binSize() { return double_get(BinSize, 25.0); }
	public boolean isCalculateToPoint() { return bool_get(CalculateToPoint, false); }
	public boolean isComputeTravelTimes() { return bool_get(ComputeTravelTimes, false); }
	public boolean isEnabled() { return bool_get(Enabled, true); }
	public Count layers() { return new Count(int_get(LayerCount, 2)); }
	/**
	 * An unset VelocityCount follows the layer count, which is itself 2 when LayerCount is unset.
	 */
	public Count velocities() { return new Count(int_get(VelocityCount, layers().count())); }
}
