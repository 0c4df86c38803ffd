package com.BrasaLin;

// A command of the command queue: its name and its argument.
public class GenericObject
{
	public final String name;
	public final Object value;

	public GenericObject(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}
}
