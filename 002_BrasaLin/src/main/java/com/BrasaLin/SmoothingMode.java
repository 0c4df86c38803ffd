package com.BrasaLin;

// How a grid is smoothed.
public enum SmoothingMode
{
	Normal, AnisotropicFast, AnisotropicSlow
}
