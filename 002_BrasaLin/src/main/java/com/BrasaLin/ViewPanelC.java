package com.BrasaLin;

import com.BrasaLin.Refraction.RefractionModel;

// The shot sequence view, opened from the main menu bar.
public class ViewPanelC extends SequenceSplitPane
{
	public ViewPanelC()
	{
		super(new Settings(RefractionModel.ShotTableName));
	}
}
