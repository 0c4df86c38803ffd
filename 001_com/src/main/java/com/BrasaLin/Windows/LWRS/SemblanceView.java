/*
 * Draws line.values as columns of equal width, splitting each column's height equally among its
 * rows. The click handler turns the x position into a column with the same integer scaling, then
 * selectProfile stores it and repaints before the index is broadcast. setSeismicData only stores
 * the line and repaints.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Seismic.SeismicLine;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

// The velocity semblance of a seismic line as a grey-scale section (a column per profile, velocity down), with the selected profile marked;
// a click selects a profile and is told to the listener.
public class SemblanceView extends JPanel
{
	protected SeismicLine line;
	protected int selected = -1;
	protected GenericObjectListener listeners = new GenericObjectListener();

	public SemblanceView(GenericObjectListener.Listener listener)
	{
		setBackground(Color.white);
		listeners.addListener(listener);
		addMouseListener(new java.awt.event.MouseAdapter()
		{
			@Override
			public void mouseClicked(java.awt.event.MouseEvent e)
			{
				if (line == null || line.values == null || line.values.length == 0)
					return;
				// Same scaling as the painting: width 400, 8 profiles, click at x = 130 gives 130
				// * 8 / 400 = 2. Math.max avoids dividing by a zero width.
				selectProfile(e.getX() * line.values.length / Math.max(1, getWidth()));
				listeners.broadcast(SemblanceView.this, selected);
			}
		});
	}

	public void setSeismicData(SeismicLine value)
	{
		line = value;
		repaint();
	}

	public void selectProfile(int index)
	{
		selected = index;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (line == null || line.values == null || line.values.length == 0)
			return;
		float[][] v = line.values;
		// Falls back to 1 when maxValue is not above minValue, so the division below never divides
		// by zero.
		double span = line.maxValue > line.minValue ? line.maxValue - line.minValue : 1;
		int w = getWidth(), h = getHeight(), columns = v.length;
		for (int c = 0; c < columns; c++)
		{
			int x0 = c * w / columns, x1 = (c + 1) * w / columns, rows = v[c].length;
			for (int r = 0; r < rows; r++)
			{
				// Higher values are darker: minValue gives 255 (white) and maxValue gives 0
				// (black), with values outside the range clamped. With min 0 and max 2, a value of
				// 0.5 gives 255 * 0.75 = 191.
				int level = (int) Math.max(0, Math.min(255, 255 * (1 - (v[c][r] - line.minValue) / span)));
				g.setColor(new Color(level, level, level));
				// At least one pixel each way; the extra pixel in height covers gaps left by
				// integer division between rows.
				g.fillRect(x0, r * h / rows, Math.max(1, x1 - x0), Math.max(1, h / rows + 1));
			}
		}
		// A selection of -1, or one past the last column, draws no frame.
		if (selected >= 0 && selected < columns)
		{
			g.setColor(Color.red);
			g.drawRect(selected * w / columns, 0, Math.max(1, w / columns), h - 1);
		}
	}
}
