package com.BrasaLin;

// Hears that the value of a change source changed.
public interface Titled
{
	void onValueChanged(ChangeSource sender, String newValue);
}
