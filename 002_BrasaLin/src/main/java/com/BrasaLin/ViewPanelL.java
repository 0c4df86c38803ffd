package com.BrasaLin;

import com.BrasaLin.Refraction.RefractionModel;

// The trace selection of the project's parameters, opened from the main menu bar.
public class ViewPanelL extends TraceSelectPanel
{
	public ViewPanelL()
	{
		super("", 0, RefractionModel.getInstance().getParameters(), null, "", "", "", "", "", "", "", "");
	}
}
