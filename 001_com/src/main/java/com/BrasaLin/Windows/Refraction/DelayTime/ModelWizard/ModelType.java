package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// The kinds of layer in a delay-time model and the quantities (slots) each holds.
public enum ModelType
{
	Free(ModelSlot.DelayTime, ModelSlot.Elevation, ModelSlot.Velocity),
	Refracting(ModelSlot.Elevation, ModelSlot.Velocity),
	Base(ModelSlot.Velocity),
	UpholeSurvey(ModelSlot.DelayTime, ModelSlot.Elevation, ModelSlot.Velocity);

	public final ModelSlot[] slots;

	ModelType(ModelSlot... slots)
	{
		this.slots = slots;
	}
}
