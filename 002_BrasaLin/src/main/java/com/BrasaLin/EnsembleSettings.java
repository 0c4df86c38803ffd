package com.BrasaLin;

// How an ensemble panel draws its gathers: amplitude gain and whether each trace is scaled to its largest value.
public class EnsembleSettings
{
	public double gain = 1.0;
	public boolean normalize = true;
}
