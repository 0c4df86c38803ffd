package com.BrasaLin;

// Set: the nearest-trace selection runs in its alternate mode.
public class ControlFlags
{
	public static int mode = 0;
}
