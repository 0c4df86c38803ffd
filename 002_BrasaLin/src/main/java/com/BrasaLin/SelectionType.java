package com.BrasaLin;

// How a layer of the near-surface model is chosen.
public enum SelectionType
{
	Automatic, Manual, Fixed
}
