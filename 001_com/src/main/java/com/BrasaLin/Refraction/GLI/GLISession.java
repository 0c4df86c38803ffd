package com.BrasaLin.Refraction.GLI;

import com.BrasaLin.Refraction.RefractionModel;

import java.util.HashMap;

// a GLI statics run: layered models by model number; the shift of a trace is the delay time of its shot model plus that of its
// receiver model at the refractor chosen by prepare()
public class GLISession
{
	protected final HashMap<Integer, ModelLayer> models = new HashMap<Integer, ModelLayer>();
	protected ModelLayer base = new ModelLayer();
	protected boolean initialized = false;
	protected int refractor = 1;
	protected String outputName = "";

	public void setOutputName(String name)
	{
		outputName = name;
	}

	public String getOutputName()
	{
		return outputName;
	}

	public void setModel(int number, ModelLayer model)
	{
		models.put(number, model);
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	// takes the project's edited GLI model as the model of every number not set
	public void initialize()
	{
		ModelLayer edited = RefractionModel.getInstance().getGLIModel().getLayer();
		if (edited != null)
			base = edited;
		initialized = true;
	}

	// number of refractors of the model
	public int count()
	{
		return Math.max(0, base.velocities.length - 1);
	}

	public void prepare(int pass)
	{
		refractor = Math.max(1, Math.min(pass, count()));
	}

	// seconds: half the intercept time of the refractor for each of the two models
	public double timeShift(int shotModel, int receiverModel)
	{
		return (delay(models.getOrDefault(shotModel, base)) + delay(models.getOrDefault(receiverModel, base))) / 1000.0;
	}

	protected double delay(ModelLayer model)
	{
		return refractor < model.velocities.length ? model.intercept(refractor) / 2.0 : 0.0;
	}
}
