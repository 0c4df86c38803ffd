package com.BrasaLin.Windows.Java2D;

import java.awt.Color;

// Maps values between min and max onto a blue - cyan - green - yellow - red ramp.
public class ColorMap
{
	protected static final Color[] ramp = { Color.blue, Color.cyan, Color.green, Color.yellow, Color.red };
	public double min = 0, max = 1;

	public void setRange(double minValue, double maxValue)
	{
		min = minValue;
		max = maxValue;
	}

	// NaN and infinite values are left undrawn.
	public boolean isDrawn(float value)
	{
		return !Float.isNaN(value) && !Float.isInfinite(value);
	}

	public Color getColor(float value)
	{
		double t = max > min ? (value - min) / (max - min) : 0.5;
		t = Math.max(0, Math.min(1, t)) * (ramp.length - 1);
		int i = Math.min((int) t, ramp.length - 2);
		double f = t - i;
		Color a = ramp[i], b = ramp[i + 1];
		return new Color((int) (a.getRed() + f * (b.getRed() - a.getRed())), (int) (a.getGreen() + f * (b.getGreen() - a.getGreen())), (int) (a.getBlue() + f * (b.getBlue() - a.getBlue())));
	}
}
