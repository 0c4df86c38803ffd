package com.BrasaLin.Windows.Java2D.Paintables;

import java.awt.Color;

// How traces are painted: the wiggle line (optionEnabled), positive and negative lobes filled with the first and
// second colour, width and height scales of a trace (sizeEnabled), and, for variable density (firstRadioSelected
// false), the number of colour steps (count); flag draws the trace numbers.
public class FftAmplitudeAttribute
{
	public boolean optionEnabled = true, firstColorEnabled = true, secondColorEnabled = false, sizeEnabled = false;
	public boolean flag = false, firstRadioSelected = true;
	public Color firstColor = Color.black, secondColor = Color.red;
	public float width = 1.2f, height = 1.2f;
	public int count = 5;
}
