package com.BrasaLin;

// What owns a polygon usage box; flowMode switches the box to its alternate behaviour.
public class Flags
{
	public static int flowMode = 0;
}
