/*
 * Draws a gauge by asking a GaugeRenderer for an image sized to the panel and to the current
 * min/max range, then painting that image at the top-left corner. Color and caption go straight to
 * the renderer, and any exception is passed to ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class GaugePanel extends JPanel {
	protected GaugeRenderer chart = new GaugeRenderer();
	protected double minValue = 0.0;
	protected double maxValue = 100.0;

	public void setColor (Color color) {
		try {
			// A null color is ignored, so the renderer keeps its previous color.
			if (color != null)
				chart.color = color;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	public void setCaption (String text) {
		try {
			chart.setCaption (text);
		} catch(Exception e) {
			ExceptionMonitor.add(e);;
		}
	}
	public void setRange (double minVal, double maxVal) {
		try {
			minValue = minVal;
			maxValue = maxVal;
			// The bounds are stored without checking that min is below max; repaint makes the new
			// range show on the next paint.
			repaint();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * A new image is requested on every paint, so changes to size, color or caption appear on the
	 * next repaint.
	 */
	public void paintComponent(Graphics g) {try {
		Dimension size    = getSize();
		Graphics2D backGG = (Graphics2D)g;
		backGG.drawImage(chart.render(size.width, size.height, minValue, maxValue), 0, 0, null);
	} catch(Exception e) {
		ExceptionMonitor.add(e);
	}}
}
