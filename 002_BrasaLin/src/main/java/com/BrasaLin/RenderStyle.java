package com.BrasaLin;

// How a chart view draws its layers.
public enum RenderStyle
{
	Normal, Highlighted
}
