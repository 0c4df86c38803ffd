package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.RefractionAnalysis;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// One quantity of a refraction analysis drawn on its own: the velocities or the times of the model.
public class RefractionGraphPanel extends JPanel
{
	public enum Kind { Velocity, Time }

	protected PlotPanel plot = new PlotPanel(true);

	public RefractionGraphPanel(RefractionAnalysis model, Kind kind)
	{
		super(new BorderLayout());
		plot.getCanvas().addPaintable(model, RefractionAnalysis.Layer.valueOf(kind.name()).ordinal());
		add(plot, BorderLayout.CENTER);
	}

	public PlotPanel getPlot() { return plot; }
}
