package com.BrasaLin;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

// A chart view for maps, with a button that resets its zoom when made with controls.
public class MapCanvas extends JPanel
{
	protected final ChartView view = new ChartView();
	public boolean modified = false;

	public MapCanvas(boolean withControls)
	{
		super(new BorderLayout());
		add(view, BorderLayout.CENTER);
		if (withControls)
		{
			JButton reset = new JButton("1:1");
			reset.addActionListener(e -> view.resetZoom());
			JPanel bar = new JPanel();
			bar.add(reset);
			add(bar, BorderLayout.NORTH);
		}
	}

	public ChartView getView() { return view; }
	public void enableZoom(boolean x, boolean y) { view.enableZoom(x, y); }
	public void enablePan(boolean x, boolean y) { view.enablePan(x, y); }
	public void refresh() { view.refresh(); }

	// shows the grid (of the layer) alone
	public void setGrid(DrawableItem grid, int layer)
	{
		view.clearLayers();
		view.addLayer(grid, layer);
	}
}
