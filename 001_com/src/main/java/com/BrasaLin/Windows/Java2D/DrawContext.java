package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;

// What a Drawable gets to paint with: pass 0 paints the data, pass 1 the marks drawn over it.
public class DrawContext
{
	public Graphics2D graphics;
	public ChartStyles styles;
	public ColorMap colorMap;
	public Canvas view;
	public int drawPass;
	public int abortCode;
}
