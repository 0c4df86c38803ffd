package com.BrasaLin;

// How the weathering correction places the datum: at an elevation or at a depth.
public enum DepthMode
{
	FixedElevation, FixedDepth;

	public final String Description = name();
}
