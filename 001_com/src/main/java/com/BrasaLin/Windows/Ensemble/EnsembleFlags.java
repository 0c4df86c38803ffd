package com.BrasaLin.Windows.Ensemble;

// A switch read when the ensemble settings list their columns; null lists the columns of the trace table.
public class EnsembleFlags
{
	protected static String value = null;

	public static String flagValue() { return value; }
}
