package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// Takes the name of a new project of its kind; shows the folder it makes, blue while the name is usable, red when not.
public class PathChooser extends LinearLayoutWidget implements DocumentListener
{
	public enum ConfigAccess
	{
		Statics, Geometry;

		// the folder the projects of this kind are made in
		public String folder() { return this == Geometry ? SharedApplicationData.geometryProjectPath() : SharedApplicationData.staticsProjectPath(); }

		// the kinds whose projects folder is missing; null while each is there
		public static String[] valueNames() { return missing(false); }
		// the projects folders that are missing; null while each is there
		public static String[] paths() { return missing(true); }

		protected static String[] missing(boolean paths)
		{
			ArrayList<String> found = new ArrayList<String>();
			for (ConfigAccess access : values())
				if (access.folder() == null || !new File(access.folder()).isDirectory())
					found.add(paths ? String.valueOf(access.folder()) : access.name());
			return found.isEmpty() ? null : found.toArray(new String[0]);
		}
	}

	public static class Abort
	{
		// what keeps the callers from going on: the projects folders that are missing; null while there is none
		public static String[] reasons() { return ConfigAccess.paths(); }
	}

	public ConfigAccess configAccess;
	protected JTextField nameField = new JTextField("");
	protected JLabel pathLabel = new JLabel("", JLabel.LEFT);
	protected GenericObjectListener broadcaster = new GenericObjectListener();

	public PathChooser(int spacing, ConfigAccess access)
	{
		super(Direction.Vertical, spacing, null);
		configAccess = access;
		try
		{
			nameField.getDocument().addDocumentListener(this);
			addComponent(nameField, 0);
			addComponent(pathLabel, 0);
			isPathValid();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public GenericObjectListener getBroadcaster() { return broadcaster; }

	// The project name as typed.
	public String getPath() { return nameField.getText(); }

	// Usable: three or more letters, digits, '_' or '-', starting with a letter or digit, under an existing
	// projects folder, and no project of that name yet.
	public boolean isPathValid()
	{
		try
		{
			String name = getPath();
			String root = configAccess.folder();
			File folder = new File(root, name);
			pathLabel.setText(folder.getPath());
			boolean valid = name.matches("[A-Za-z0-9][A-Za-z0-9_-]{2,}") && new File(root).isDirectory() && !folder.exists();
			pathLabel.setForeground(valid ? Color.blue : Color.red);
			return valid;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	protected void changed()
	{
		isPathValid();
		broadcaster.broadcast(this, null);
	}

	@Override public void insertUpdate(DocumentEvent e) { changed(); }
	@Override public void removeUpdate(DocumentEvent e) { changed(); }
	@Override public void changedUpdate(DocumentEvent e) { changed(); }
}
