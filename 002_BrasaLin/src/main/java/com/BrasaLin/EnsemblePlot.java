package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

// A small plot of a gather in an ensemble view: a value per trace or per sample, scaled to the panel.
public abstract class EnsemblePlot extends JPanel
{
	protected Ensemble ensemble;
	public Color foregroundColor = Color.BLACK, backgroundColor = Color.WHITE;

	public void setEnsemble(Ensemble ensemble)
	{
		this.ensemble = ensemble;
		repaint();
	}

	// the values to plot
	protected abstract float[] values();

	protected abstract void plot(Graphics g, int[] x, int[] y);

	@Override
	protected void paintComponent(Graphics g)
	{
		setBackground(backgroundColor);
		super.paintComponent(g);
		float[] values = ensemble == null ? new float[0] : values();
		if (values.length == 0)
			return;
		float minimum = Float.MAX_VALUE, maximum = -Float.MAX_VALUE;
		for (float v : values)
		{
			minimum = Math.min(minimum, v);
			maximum = Math.max(maximum, v);
		}
		int[] x = new int[values.length], y = new int[values.length];
		for (int i = 0; i < values.length; i++)
		{
			x[i] = values.length > 1 ? i * (getWidth() - 1) / (values.length - 1) : getWidth() / 2;
			y[i] = maximum > minimum ? (int)((getHeight() - 1) * (maximum - values[i]) / (maximum - minimum)) : getHeight() / 2;
		}
		g.setColor(foregroundColor);
		plot(g, x, y);
	}
}
