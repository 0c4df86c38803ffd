package com.BrasaLin.Refraction;

// the projects the stack tools are bound to while they run; none unless bound
public class RefractionState
{
	protected static RefractionModel[] state = null;

	public static RefractionModel[] current()
	{
		return state;
	}
}
