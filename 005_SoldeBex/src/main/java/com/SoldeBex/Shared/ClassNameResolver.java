package com.SoldeBex.Shared;

// Turns a stored class name into the name the running build loads it under.
public class ClassNameResolver
{
	public static String resolve(String className)
	{
		return NameMapper.remapDescriptor(className);
	}
}
