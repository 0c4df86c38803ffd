package com.BrasaLin;

// The four channel views, opened from the main menu bar.
public class ViewPanelJ extends ChannelGridPanel
{
	public ViewPanelJ()
	{
		super(4);
	}
}
