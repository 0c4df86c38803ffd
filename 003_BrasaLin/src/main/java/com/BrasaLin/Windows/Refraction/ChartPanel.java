package com.BrasaLin.Windows.Refraction;

// The panel of the chart export dialog: the first-arrival model panel with the dialog's Apply, Save and Export.
public class ChartPanel extends RefractionPanel3
{
	// the model as edited is loaded from the project's model table and goes to its database
	public void apply() { reloadModel(); }

	// the model's file: one line per analysis point, its location and picks
	public void saveToFile(String name) { onLayerDeselected(name); }

	// the fitted points: location, velocity and intercept time
	public void exportToFile(String name) { onLayerSelected(name); }

	// the Reset button: the selected point's line is fitted again from the picks it started with
	public void reset() { ensureModelComputed(); }
}
