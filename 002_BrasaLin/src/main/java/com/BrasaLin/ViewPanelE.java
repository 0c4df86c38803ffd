package com.BrasaLin;

import com.BrasaLin.Refraction.RefractionModel;

// The scroll bar through the project's ensemble sequence, opened from the main menu bar.
public class ViewPanelE extends ScrollBarWidget
{
	public ViewPanelE()
	{
		super(RefractionModel.getInstance().getSequenceWorker());
	}
}
