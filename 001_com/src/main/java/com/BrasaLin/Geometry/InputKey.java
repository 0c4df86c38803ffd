package com.BrasaLin.Geometry;

// names of the two ASCII inputs of a geometry project
public class InputKey
{
	public static final String FIRST = "FirstInput", SECOND = "SecondInput";
}
