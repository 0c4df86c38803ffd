/*
 * Copies or moves project folders into the statics project and writes five station offsets into
 * each copy's parameter file. The folders come from the table model's entries plus the names
 * listed under NamesKey, which get zero offsets. Each folder is copied from the import folder to
 * the target, its parameter file is read if present, and the offsets are put and saved. Unless
 * KeepSource is true, the source tree is deleted after copying. Cancellation is checked before
 * each folder; any exception stops the import and sets errorMessage and hasError.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.stream.Stream;

// imports project folders into the statics project: each listed folder is copied (or moved) there and its station offsets are
// kept in the copy's parameter file
public class ActionRuntime extends BaseAction
{
	/**
	 * Keys read from the action's parameters; the target defaults to the application's statics
	 * project path and KeepSource defaults to true.
	 */
	public static final String TargetKey = "StaticsProject", FolderKey = "ImportFolder", NamesKey = "ImportNames", KeepKey = "KeepSource";
	/**
	 * One key per offset, in the order of ActionEntry.offsets(); they are also the table's column
	 * names after the name column.
	 */
	public static final String[] OffsetKeys = { "FirstOffset", "SecondOffset", "ThirdOffset", "FourthOffset", "FifthOffset" };

	public static class ActionEntry
	{
		public String name = "";
		public int firstOffset, secondOffset, thirdOffset, fourthOffset, fifthOffset;

		public int[] offsets()
		{
			return new int[] { firstOffset, secondOffset, thirdOffset, fourthOffset, fifthOffset };
		}
	}

	public static class ActionTableModel extends javax.swing.table.AbstractTableModel
	{
		public ArrayList<ActionEntry> entries = new ArrayList<ActionEntry>();

		public int getRowCount()
		{
			return entries.size();
		}

		public int getColumnCount()
		{
			return 6;
		}

		public String getColumnName(int column)
		{
			// Column 0 is the folder name with an empty header; columns 1 to 5 map to
			// OffsetKeys[column - 1].
			return column == 0 ? "" : OffsetKeys[column - 1];
		}

		public Object getValueAt(int row, int column)
		{
			ActionEntry entry = entries.get(row);
			return column == 0 ? entry.name : Integer.valueOf(entry.offsets()[column - 1]);
		}
	}

	public ActionTableModel tableModel = new ActionTableModel();

	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			String target = parameters.string_get(TargetKey, SharedApplicationData.staticsProjectPath());
			String folder = parameters.string_get(FolderKey, "");
			boolean keep = parameters.bool_get(KeepKey, true);
			// A copy, so appending the listed names leaves the table model's entries unchanged.
			ArrayList<ActionEntry> entries = new ArrayList<ActionEntry>(tableModel.entries);
			if (parameters.stringList_exists(NamesKey))
				for (String name : parameters.stringList_get(NamesKey))
				{
					ActionEntry entry = new ActionEntry();
					entry.name = name;
					entries.add(entry);
				}
			for (int i = 0; i < entries.size() && !cancelled; i++)
			{
				ActionEntry entry = entries.get(i);
				monitor.setMessage_Level1(entry.name);
				Path source = new File(folder, entry.name).toPath(), copy = new File(target, entry.name).toPath();
				// A missing source folder aborts the whole import, and folders handled before it
				// stay copied.
				if (!Files.isDirectory(source))
					throw new IOException(source.toString());
				copyTree(source, copy);
				ParameterTree settings = new ParameterTree();
				// If the copy has no parameter file, a new tree holding only the offsets is saved
				// there.
				File file = copy.resolve(RefractionModel.ParameterFile).toFile();
				if (file.isFile())
					settings.read(file.getPath());
				for (int k = 0; k < OffsetKeys.length; k++)
					settings.int_put(OffsetKeys[k], entry.offsets()[k]);
				settings.save(file.getPath());
				if (!keep)
					deleteTree(source);
				// Example: after the third of four folders the monitor shows 75 %.
				monitor.setPercentDone(100.0 * (i + 1) / entries.size());
			}
			return !cancelled;
		}
		catch (Exception e)
		{
			errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
			hasError = true;
			return false;
		}
	}

	protected static void copyTree(Path source, Path target) throws IOException
	{
		try (Stream<Path> paths = Files.walk(source))
		{
			for (Path path : (Iterable<Path>) paths::iterator)
			{
				// Relativizing against the source and resolving under the target maps each path to
				// the same place in the copy; Files.walk yields a directory before its contents,
				// so folders exist before their files are copied.
				Path destination = target.resolve(source.relativize(path).toString());
				if (Files.isDirectory(path))
					Files.createDirectories(destination);
				else
					Files.copy(path, destination, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	protected static void deleteTree(Path root) throws IOException
	{
		try (Stream<Path> paths = Files.walk(root))
		{
			// Reverse order puts each path's descendants before the path itself, so files and
			// subfolders are removed before their folder.
			paths.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}
}
