package com.BrasaLin.Action.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;

import java.io.File;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

// Copies project folders from a source folder into the projects folder: those of the table's items, else those
// the Directories parameter lists; when KeepSource is set false the source folders are removed afterwards.
public class ImportAction extends BaseAction
{
	public static final String TargetPath = "TargetPath", SourcePath = "SourcePath", Directories = "Directories", KeepSource = "KeepSource";

	// a project to import, with the offsets (in the dialog's units) the dialog lays out for it
	public static class ImportItem
	{
		public String name = "";
		public int gapOffset, bottomOffset, topOffset, rightOffset, leftOffset;
	}

	public static class ImportTableModel extends AbstractTableModel
	{
		public ArrayList<ImportItem> items = new ArrayList<ImportItem>();

		public int getRowCount() { return items.size(); }
		public int getColumnCount() { return 6; }

		public Object getValueAt(int row, int column)
		{
			ImportItem item = items.get(row);
			switch (column)
			{
				case 0: return item.name;
				case 1: return item.gapOffset;
				case 2: return item.bottomOffset;
				case 3: return item.topOffset;
				case 4: return item.rightOffset;
				default: return item.leftOffset;
			}
		}
	}

	private static String[] flags = new String[0];

	public ImportTableModel tableModel;

	public static String[] getFlags()
	{
		return flags;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			String source = parameters.string_get(SourcePath, ""), target = parameters.string_get(TargetPath, "");
			ArrayList<String> names = new ArrayList<String>();
			if (tableModel != null)
				for (ImportItem item : tableModel.items)
					names.add(item.name);
			else
				names.addAll(parameters.stringList_get(Directories));
			for (int i = 0; i < names.size(); i++)
			{
				monitor.setMessage_Level1(names.get(i));
				if (!Tools_FileSystem.copySubdirectory(source, target, names.get(i)))
					throw new Exception(new File(source, names.get(i)).getPath());
				if (!parameters.bool_get(KeepSource, true))
					Tools_FileSystem.deletePathIfExists(new File(source, names.get(i)).getPath());
				monitor.setPercentDone(100.0 * (i + 1) / names.size());
			}
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			failureReason = e.getMessage();
			failed = true;
			return false;
		}
	}
}
