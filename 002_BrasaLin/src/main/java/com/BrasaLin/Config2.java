package com.BrasaLin;

// Switches of the connection and trace selection panels (set: their alternate behaviour).
public class Config2
{
	public static int controlFlag = 0;
	public static int mode = 0;
}
