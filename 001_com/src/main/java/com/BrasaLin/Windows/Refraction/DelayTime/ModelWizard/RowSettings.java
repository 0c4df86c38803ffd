package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

// How the values of a slot were defined: the expression or value typed, whether it is an offset to the layer above.
public class RowSettings
{
	public boolean valid = false;
	public String value = "";
	public boolean offset = false;
}
