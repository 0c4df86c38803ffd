package com.BrasaLin;

// How statics are referred: not at all, to a zero mean, or tied to another project.
public enum CorrectionMode
{
	None, ZeroMean, TieToAnother
}
