package com.BrasaLin;

// Set: the anisotropy columns are computed in their alternate mode.
public class RuntimeFlags
{
	public static int mode = 0;
}
