/*
 * Provides shared AWT strokes built once at class load, plus a helper that lightens colours. It
 * also holds a static RefractionModel array whose presence ToolIcons.createLabeledButton checks to
 * decide whether icon buttons also show text. The static block stores a five-slot array of nulls
 * there, so getCachedItems is non-null unless setCachedItems(null) is called.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

public class StrokeStyles
{
	public static Stroke hairlineStroke;
	public static Stroke thinStroke;
	public static Stroke mediumStroke;
	public static Stroke thickStroke;
	public static Stroke heavyStroke;
	public static Stroke dashedThinStroke;
	public static Stroke dashedMediumStroke;
	public static Stroke dashedThickStroke;
	public static Stroke dashedHeavyStroke;

	public static Color lighten(Color c)
	{
		try
		{
			// Each channel moves halfway toward 255 with integer division, so red 100 becomes 177;
			// the result is opaque because alpha is not carried over, and a null colour is logged
			// and returned unchanged.
			int r = (255 + c.getRed()) / 2;
			int g = (255 + c.getGreen()) / 2;
			int b = (255 + c.getBlue()) / 2;
			return new Color(r, g, b);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return c;
	}
	private static RefractionModel[] cachedItems;

	public static void setCachedItems(RefractionModel[] items)
	{
		cachedItems = items;
	}

	public static RefractionModel[] getCachedItems()
	{
		return cachedItems;
	}
	static
	{
		RefractionModel[] items = new RefractionModel[5];
		// A width of 0 asks Java2D for the thinnest line the device can draw.
		hairlineStroke = new BasicStroke(0.0f);
		setCachedItems(items);
		thinStroke = new BasicStroke(1.0f);
		mediumStroke = new BasicStroke(2.0f);
		thickStroke = new BasicStroke(3.0f);
		heavyStroke = new BasicStroke(4.0f);
		// A single 10 in the dash array means 10 units drawn and then 10 skipped, repeating.
		dashedThinStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f, new float[]
			{
			10.0f
			}, 0.0f);
		dashedMediumStroke = new BasicStroke(2.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f, new float[]
			{
			10.0f
			}, 0.0f);
		// A phase of 5 starts the pattern halfway into the first dash.
		dashedThickStroke = new BasicStroke(3.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 15.0f, new float[]
			{
			10.0f, 10.0f
			}, 5.0f);
		dashedHeavyStroke = new BasicStroke(5.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 15.0f, new float[]
			{
			10.0f, 10.0f
			}, 5.0f);
	}
}
