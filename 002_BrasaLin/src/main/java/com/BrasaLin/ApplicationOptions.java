package com.BrasaLin;

import com.SoldeBex.Shared.SharedApplicationData;

// Options of the program that panels read: which kind of settings (data) they show.
public class ApplicationOptions
{
	protected static ApplicationOptions instance;
	public String settingsType = "";

	public static ApplicationOptions getInstance()
	{
		if (instance == null)
		{
			instance = new ApplicationOptions();
			instance.settingsType = SharedApplicationData.singleton().getParameterTree().string_get(ApplicationOptions.class.getSimpleName(), "");
		}
		return instance;
	}
}
