package com.BrasaLin;

// Owner of the trace colour settings (ColorSetting); mode switches the shot menu's items to their alternates.
public class Flags2
{
	public static int mode = 0;
	public final ColorSetting colors = new ColorSetting(this);
}
