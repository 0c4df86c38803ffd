package com.BrasaLin;

// Switches of the database type box and the pie chart (set: their alternate behaviour).
public class Config3
{
	public static int controlFlag = 0;
	public static int mode = 0;
}
