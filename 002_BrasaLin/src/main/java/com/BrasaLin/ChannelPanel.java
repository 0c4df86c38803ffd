package com.BrasaLin;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// A panel with the chart view (plot) of a channel, optionally zoomable.
public class ChannelPanel extends JPanel
{
	protected final ChartView plot = new ChartView();

	public ChannelPanel(boolean zoomable)
	{
		super(new BorderLayout());
		plot.enableZoom(zoomable, zoomable);
		add(plot, BorderLayout.CENTER);
	}

	public ChartView getPlot() { return plot; }

	public void setColorScheme(ColorScheme scheme)
	{
		plot.setBackground(scheme.background);
		setBackground(scheme.background);
	}
}
