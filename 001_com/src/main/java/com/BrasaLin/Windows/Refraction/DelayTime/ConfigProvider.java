package com.BrasaLin.Windows.Refraction.DelayTime;

public class ConfigProvider
{
	protected static String[] flags = null;

	public static String[] getFlags() { return flags; }
	public static void setFlags(String[] values) { flags = values; }
}
