package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;

// What ensemble panels show their entries from; state switches them to their alternate layout.
public class EnsembleHost
{
	public static int state = 0;
	public final ParameterTree data = new ParameterTree();
}
