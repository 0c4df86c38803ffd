package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JOptionPane;

// Asks before reloading the project from its files; closes its panels too when closePanels is set.
public class ResetDialog
{
	public boolean accepted = false;

	public ResetDialog(boolean closePanels)
	{
		try
		{
			accepted = JOptionPane.showConfirmDialog(null, "", "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
			if (!accepted)
				return;
			if (closePanels)
				SharedApplicationData.singleton().getComponentManager().closeAllComponents();
			RefractionModel.getInstance().refresh();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
