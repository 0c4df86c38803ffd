package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// A window that works on a delay-time model and gets told when it changes, to lay its model tree out again.
public interface ModelHolder extends com.SoldeBex.Shared.GenericObjectListener.Listener
{
	void onTreeChanged(Object source, String name);
}
