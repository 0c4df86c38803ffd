/*
 * Holds the forward model's parameters and mirrors them into the ForwardModel subtree of the
 * refraction model's parameters: setParameters writes and saves them, and reset clears the subtree
 * without saving.
 */
package com.BrasaLin;

import com.BrasaLin.Refraction.RefractionModel;

// The project's forward model: its parameters, kept in the project's parameters under ForwardModel.
public class ForwardModel
{
	public static final String Key = "ForwardModel";
	protected ModelParameters parameters = new ModelParameters();

	public ModelParameters getParameters() { return parameters; }

	public void reset()
	{
		parameters = new ModelParameters();
		RefractionModel.getInstance().getParameters().ParameterTree_get(Key).clear();
	}

	public void setParameters(ModelParameters parameters)
	{
		this.parameters = parameters;
		parameters.writeTo(RefractionModel.getInstance().getParameters().ParameterTree_get(Key));
		RefractionModel.getInstance().saveParameters();
	}
}
