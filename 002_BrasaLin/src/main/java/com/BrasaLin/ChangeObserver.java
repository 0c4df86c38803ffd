package com.BrasaLin;

// Hears that a model changed.
public interface ChangeObserver
{
	void onModelChanged(Object sender, String description);
}
