/*
 * Paints an ensemble's traces as wiggle lines, each trace in an equal-width column across the
 * panel, its samples spread down the full height. Each trace is scaled by its own absolute
 * maximum, so its peak reaches half a column width either side of the column's centre.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

// A cell of an ensemble view: the gather's traces as wiggles, side by side, time downwards.
public class CellPanel extends JPanel
{
	protected Ensemble ensemble;
	public Color foregroundColor = Color.BLACK, backgroundColor = Color.WHITE;

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		setBackground(backgroundColor);
		super.paintComponent(g);
		if (ensemble == null || ensemble.traceCount() == 0)
			return;
		int traces = ensemble.traceCount();
		float width = (float)getWidth() / traces;
		g.setColor(foregroundColor);
		for (int t = 0; t < traces; t++)
		{
			float[] samples = ensemble.trace(t).data().array();
			float scale = ensemble.trace(t).data().absoluteMax();
			int center = (int)(width * (t + 0.5f));
			// The 1e-20 floor keeps an all-zero trace from dividing by zero, so it draws as a
			// straight line down its centre.
			for (int s = 1; s < samples.length; s++)
				g.drawLine(center + (int)(0.5f * width * samples[s - 1] / Math.max(scale, 1.0e-20f)), (s - 1) * getHeight() / samples.length,
						center + (int)(0.5f * width * samples[s] / Math.max(scale, 1.0e-20f)), s * getHeight() / samples.length);
		}
	}
}
