package com.BrasaLin.Windows.JDBC;

// Switches the table tools read while they run; the defaults run them through.
public class FeatureFlags
{
	protected static boolean enabled = false, skip = false, proceed = true;

	public static boolean isEnabled() { return enabled; }
	public static boolean shouldSkip() { return skip; }
	public static boolean shouldProceed() { return proceed; }
}
