package com.BrasaLin;

// How the weathering correction places the datum: at an elevation, at a depth, or as described.
public enum DepthMode
{
	FixedElevation, FixedDepth, Description
}
