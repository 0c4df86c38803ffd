package com.BrasaLin;

// Properties of a near-surface model node.
public enum NodeKey
{
	Elevation, Velocity
}
