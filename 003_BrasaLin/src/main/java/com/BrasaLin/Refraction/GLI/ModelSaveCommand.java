package com.BrasaLin.Refraction.GLI;

import com.BrasaLin.Refraction.RefractionModel;

// A named GLI model to save, and the static time shifts it gives: prepare() takes the layers of the model being
// edited, prepareLayer() the delay (half intercept, s) of the head wave of each layer; a trace whose source and
// receiver are referred to layers s and r is shifted by the sum of their delays.
public class ModelSaveCommand
{
	protected String name = "";
	protected ModelLayer model;
	protected double[] delays = new double[0];

	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	public boolean isPrepared() { return model != null; }

	public void prepare()
	{
		ModelLayer layer = RefractionModel.getInstance().getGLIModel().getLayer();
		model = new ModelLayer();
		if (layer != null)
		{
			model.velocities = layer.velocities.clone();
			model.thicknesses = layer.thicknesses.clone();
		}
		delays = new double[model.velocities.length + 1];
	}

	public int layerCount() { return model == null ? 0 : model.velocities.length; }

	// layers count from 1
	public void prepareLayer(int layer)
	{
		delays[layer] = 0.5 * model.intercept(layer - 1) / 1000.0;
	}

	public double timeShift(int sourceLayer, int receiverLayer)
	{
		return delays[sourceLayer] + delays[receiverLayer];
	}
}
