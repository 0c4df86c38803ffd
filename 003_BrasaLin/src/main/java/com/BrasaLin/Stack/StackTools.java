package com.BrasaLin.Stack;

// The stack check of the tools menu: SemblanceScanner.runDemo, a semblance scan of phase-shifted sine traces.
public class StackTools
{
	public static void resetStack()
	{
		SemblanceScanner.runDemo();
	}
}
