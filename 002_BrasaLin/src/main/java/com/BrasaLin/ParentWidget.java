package com.BrasaLin;

import java.awt.BorderLayout;

import javax.swing.JPanel;

// Hosts the basemap of the project's dataset.
public class ParentWidget extends JPanel
{
	protected final BasemapPanel basemap;

	public ParentWidget()
	{
		super(new BorderLayout());
		basemap = new BasemapPanel(this, true);
		add(basemap, BorderLayout.CENTER);
		basemap.renderMap();
	}
}
