package com.BrasaLin;

import com.BrasaLin.Refraction.RefractionModel;

// The data a panel works on, by kind; its tables are those of the project's data manager.
public class Settings
{
	public final String type;

	public Settings(String type)
	{
		this.type = type;
	}

	public DataManager getDataManager()
	{
		return ProjectSession.get().getDataManager();
	}
}
