/*
 * Does all its work in the constructor. It lists the subfolders of the model's database path in a
 * choice dialog, preselecting the first, and opens the chosen project. Cancelling opens nothing,
 * and errors are logged.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JOptionPane;

// Asks which project of the projects folder to open and opens it.
public class OpenDialog
{
	public OpenDialog()
	{
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			Object[] names = Tools_FileSystem.subdirectories(model.getDatabasePath(), false).toArray();
			Object name = JOptionPane.showInputDialog(null, "", "", JOptionPane.QUESTION_MESSAGE, null, names, names.length > 0 ? names[0] : null);
			if (name != null)
				model.open(name.toString(), true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
