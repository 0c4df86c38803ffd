package com.BrasaLin;

import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

// Edits a Segy header dictionary in a wizard (entries, header and trace fields, values): opens a chosen dictionary file
// or starts from the standard entries, and saves the result to a chosen file.
public class ToolPanelA
{
	public static final String Table = "Segy";
	public final DictionaryHolder holder = new DictionaryHolder();

	public ToolPanelA()
	{
		try
		{
			String path = Tools_Chooser.getFileName();
			if (path != null && Tools_FileSystem.exists_file(path))
				holder.dictionary.setOpenFileName(path);
			else
				holder.dictionary.addDefaultEntries();
			ArrayList<WizardDialog.WizardPage> pages = new ArrayList<>();
			pages.add(new WizardDialog.WizardPage(new PageEditor(Table, holder), "", "entries"));
			pages.add(new WizardDialog.WizardPage(new SegyEntryPanel(Table, holder), "", "fields"));
			pages.add(new WizardDialog.WizardPage(new DictionaryEntryPanel(holder), "", "values"));
			WizardDialog wizard = new WizardDialog(pages, "", 900, 700, false);
			wizard.start();
			if (!wizard.succeeded)
				return;
			String target = Tools_Chooser.getSaveFileName(Segy_Dictionary.EXTENSIONS);
			if (target != null)
				holder.dictionary.setFileName(target);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
