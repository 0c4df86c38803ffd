package com.BrasaLin;

import java.awt.BasicStroke;
import java.awt.Stroke;

// How map markers are outlined.
public class MarkerStyle
{
	public static Stroke stroke = new BasicStroke(1.5f);
}
