package com.BrasaLin;

import java.awt.Color;

// Colours of a panel: the drawing colour and a pale background of the same hue.
public class ColorScheme
{
	public final Color foreground, background;

	public ColorScheme(Color foreground, Color background)
	{
		this.foreground = foreground;
		this.background = background;
	}

	public static ColorScheme fromColor(Color color)
	{
		return new ColorScheme(color, new Color(255 - (255 - color.getRed()) / 8, 255 - (255 - color.getGreen()) / 8, 255 - (255 - color.getBlue()) / 8));
	}
}
