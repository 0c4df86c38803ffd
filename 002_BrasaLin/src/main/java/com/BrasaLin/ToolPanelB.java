package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

// Asks for the name of a new station column and adds it, unset, to the shot and receiver tables.
public class ToolPanelB
{
	public final FormModel model = new FormModel();

	public ToolPanelB()
	{
		try
		{
			ArrayList<WizardDialog.WizardPage> pages = new ArrayList<>();
			pages.add(new WizardDialog.WizardPage(new NameInputPanel(model), "", "name"));
			WizardDialog wizard = new WizardDialog(pages, "", 500, 300, false);
			wizard.start();
			if (!wizard.succeeded || model.name.isEmpty())
				return;
			RefractionModel project = RefractionModel.getInstance();
			project.ensureShotColumn(model.name, GridLoader.Missing);
			project.ensureReceiverColumn(model.name, GridLoader.Missing);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
