package com.SoldeBex.Shared;

// Which application flavour runs; the start code sets it once, before any window opens.
public class AppType
{
	public enum Flavour { Refraction, Velocity }

	protected static Flavour flavour = Flavour.Refraction;

	public static void set(Flavour value)
	{
		flavour = value;
	}

	public static boolean isRefraction()
	{
		return flavour == Flavour.Refraction;
	}

	public static boolean isVelocity()
	{
		return flavour == Flavour.Velocity;
	}
}
