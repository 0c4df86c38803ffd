package com.BrasaLin.Windows.Stack;

// The stack menu's shot export goes on over every shot unless the subset setting asks for one shot only.
public class StackOptions
{
	public static boolean isEnabled()
	{
		return !OptionFlags.isSubsetEnabled();
	}
}
