package com.BrasaLin;

// The ensemble entries panel, opened from the main menu bar.
public class ViewPanelF extends EnsemblePanel
{
	public ViewPanelF()
	{
		super(new EnsembleHost());
	}
}
