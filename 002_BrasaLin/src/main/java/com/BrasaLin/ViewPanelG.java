package com.BrasaLin;

// The new statics project settings page, opened from the main menu bar.
public class ViewPanelG extends SettingsPanel3
{
	public ViewPanelG()
	{
		super(new DictionaryHolder());
	}
}
