/*
 * Paints a fresh RGB image on each call, with a white background, a coloured bar, a black border
 * and the caption.
 */
package com.BrasaLin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

// Draws a gauge: a bar filled over the part minimum..maximum of 0..100, with its caption.
public class GaugeRenderer
{
	public Color color = Color.GREEN;
	protected String caption = "";

	public void setCaption(String text) { caption = text == null ? "" : text; }

	public BufferedImage render(int width, int height, double minimum, double maximum)
	{
		BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		// Both bounds are clamped to 0..100 percent of the width: width 200, minimum 25 and
		// maximum 150 give from 50 and to 200; a maximum below the minimum fills nothing.
		int from = (int)(width * Math.max(0.0, Math.min(100.0, minimum)) / 100.0), to = (int)(width * Math.max(0.0, Math.min(100.0, maximum)) / 100.0);
		g.setColor(color);
		g.fillRect(from, 0, Math.max(to - from, 0), height);
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, width - 1, height - 1);
		g.drawString(caption, 4, Math.max(height / 2 + 5, 12));
		g.dispose();
		return image;
	}
}
