package com.BrasaLin;

// Where the weathering correction takes a layer's top elevation from.
public enum ElevationMode
{
	FixedElevation, FixedDepth, Surface, LayerSurface;

	public final String Description = name();
}
