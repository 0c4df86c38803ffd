package com.BrasaLin.Stack;

// The stack check of the tools menu: the twin menu of 001 (SegyMenu) runs the same item as SemblanceScanner.runDemo,
// a semblance scan of phase-shifted sine traces.
public class StackTools
{
	public static void resetStack()
	{
		SemblanceScanner.runDemo();
	}
}
