package com.BrasaLin;

/**
 * NamedValue Pairs a name with an offset.
 */
public class NamedValue
{
	public String name = "";
	public long offset = 0;

	public NamedValue(String name, long offset)
	{
		this.name = name;
		this.offset = offset;
	}
}
