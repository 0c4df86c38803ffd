package com.BrasaLin;

// Where the cursor of an ensemble view is: its trace and time, and whether it is shown.
public class CursorState
{
	public int trace = -1;
	public double time = 0.0;
	public boolean visible = false;
}
