package com.BrasaLin;

import com.SoldeBex.Tools.Tools_Chooser;

// Asks for the folder that receives exported results; it is left in selection.
public class ResultHolder
{
	public boolean accepted = false;
	public String selection;

	public void showDialog()
	{
		selection = Tools_Chooser.getDirectory("");
		accepted = selection != null;
	}
}
