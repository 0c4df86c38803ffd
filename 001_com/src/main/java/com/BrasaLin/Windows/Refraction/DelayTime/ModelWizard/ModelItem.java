package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// Something that belongs to a layer of a delay-time model.
public interface ModelItem
{
	ModelRecord getRecord();
}
