/*
 * Panel that draws the histogram as bars scaled to its tallest count and highlights the selected
 * bar. A mouse click turns its x position into a bar index, stores it in selectedCell and
 * broadcasts to the listeners with this panel as sender. Until histogram is set, nothing is drawn
 * and clicks are ignored.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JPanel;

// Draws a histogram as bars; a click selects a bar (selectedCell) and is told to the listeners.
public class StatsModel extends JPanel
{
	// counts per group, in the groups' order
	public static class Histogram
	{
		public final String[] labels;
		public final int[] counts;

		public Histogram(Map<String, Integer> groups)
		{
			// Labels follow the map's iteration order, so a LinkedHashMap or TreeMap gives the
			// bars a stable order.
			labels = groups.keySet().toArray(new String[0]);
			counts = new int[labels.length];
			for (int i = 0; i < labels.length; i++)
				counts[i] = groups.get(labels[i]);
		}
	}

	public final Object owner;
	public Histogram histogram;
	public Color color = Color.BLUE;
	/**
	 * -9999 matches no bar, so before any click no bar is darkened.
	 */
	public int selectedCell = -9999;
	public final GenericObjectListener listeners = new GenericObjectListener();

	public StatsModel(Object owner)
	{
		this.owner = owner;
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (histogram == null || histogram.counts.length == 0)
					return;
				// Spreads the panel's full width over the bars. For example, with width 200 and 4
				// bars, x=150 gives 150*4/200=3. The min() keeps a click at the right edge on the
				// last bar.
				selectedCell = Math.min(histogram.counts.length - 1, e.getX() * histogram.counts.length / Math.max(getWidth(), 1));
				// Listeners read the new index from selectedCell; the argument is null.
				listeners.broadcast(StatsModel.this, null);
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (histogram == null || histogram.counts.length == 0)
			return;
		// Starting at 1 avoids a division by zero when all counts are zero.
		int maximum = 1;
		for (int count : histogram.counts)
			maximum = Math.max(maximum, count);
		// Integer division, so any leftover pixels stay empty on the right. With at least 1 the
		// bars still show when there are more bars than pixels.
		int width = Math.max(1, getWidth() / histogram.counts.length);
		for (int i = 0; i < histogram.counts.length; i++)
		{
			// For example, with panel height 102, maximum 10 and count 5, the bar is 5*100/10=50
			// pixels tall, drawn up from the bottom edge.
			int height = histogram.counts[i] * (getHeight() - 2) / maximum;
			g.setColor(i == selectedCell ? color.darker() : color);
			g.fillRect(i * width, getHeight() - height, width - 1, height);
		}
	}
}
