package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Chooser;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;

// Asks for the folder that a synthetic survey export creates; its settings are the project's parameters.
public class SaveSettings
{
	public boolean accepted = false;
	protected String folder;

	public void showDialog()
	{
		folder = Tools_Chooser.getSaveFileName("");
		accepted = folder != null;
	}

	// the folder, ending with a separator
	public String getFileName()
	{
		return folder.endsWith(File.separator) ? folder : folder + File.separator;
	}

	public ParameterTree getOptions()
	{
		return RefractionModel.getInstance().getParameters();
	}
}
