/*
 * Shows a yes/no warning and, only on yes, closes the refraction model's database and then all
 * open components. A failure after the answer goes to the exception monitor and leaves accepted
 * true.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JOptionPane;

// Asks before clearing the project and closing its panels.
public class ClearDialog
{
	public boolean accepted = false;

	public ClearDialog()
	{
		try
		{
			accepted = JOptionPane.showConfirmDialog(null, "", "", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
			if (!accepted)
				return;
			RefractionModel.getInstance().closeDatabase();
			SharedApplicationData.singleton().getComponentManager().closeAllComponents();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
