package com.BrasaLin;

// What the grid name page fills in: the name of the new grid and how it is smoothed.
public class FormModel
{
	public String name = "";
	public SmoothingMode mode = SmoothingMode.Normal;
}
