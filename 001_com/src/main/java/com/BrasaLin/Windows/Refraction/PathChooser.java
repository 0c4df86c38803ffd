package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.io.File;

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

		// Flow guards of the callers: null lets them go on.
		public static String[] valueNames() { return null; }
		public static String[] paths() { return null; }
	}

	public static class Abort
	{
		// Flow guard of the callers: null lets them go on.
		public static String[] reasons() { return null; }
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
			String root = configAccess == ConfigAccess.Geometry ? SharedApplicationData.geometryProjectPath() : SharedApplicationData.staticsProjectPath();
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
