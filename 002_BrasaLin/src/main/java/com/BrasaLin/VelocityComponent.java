package com.BrasaLin;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// Hosts the velocity panel: the project's velocity model mapped over its grid.
public class VelocityComponent extends JPanel
{
	public VelocityComponent()
	{
		super(new BorderLayout());
		add(new VelocityPanel(new VelocityModel(), VelocityMode.Velocity), BorderLayout.CENTER);
	}
}
