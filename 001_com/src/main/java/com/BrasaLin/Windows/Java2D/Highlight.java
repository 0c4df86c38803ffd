package com.BrasaLin.Windows.Java2D;

// A drawable shown over a plot for a while, with the mode it is added to the canvas with.
public class Highlight
{
	public Drawable drawable;
	public int index;
}
