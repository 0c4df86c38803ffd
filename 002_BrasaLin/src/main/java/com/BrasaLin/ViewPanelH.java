package com.BrasaLin;

import com.BrasaLin.Refraction.RefractionModel;

// The name page, opened from the main menu bar.
public class ViewPanelH extends PrefixedNameWidget
{
	public ViewPanelH()
	{
		super("", new WidgetSettings(), ProjectSession.get(), "");
	}
}
