/*
 * Provides a Swing panel where the user types a project name and is told, on each edit, whether a
 * new project folder of that name can be made under a base path chosen by the project type. Each
 * edit to the name field fires a document event that reruns checkInput, stores the result in valid
 * and broadcasts a change to registered listeners. checkInput checks the name's length and
 * characters, then checks the folders on disk, and shows the outcome in red on failure or blue on
 * success.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ProjectPathField extends GridLayoutWidget implements DocumentListener
{
	//Instance Properties
	public Constants projectType;
	/**
	 * Holds the result of the last checkInput run. It is refreshed only by the constructor,
	 * setProjectName and the document events, so it can go stale if folders change on disk without
	 * an edit.
	 */
	protected boolean valid;
	/**
	 * Listeners get this widget as the source and null data after every edit, whether or not the
	 * name is valid.
	 */
	protected GenericObjectListener changeListeners = new GenericObjectListener();
	protected JTextField nameField = new JTextField("");
	protected JLabel statusLabel = new JLabel("", JLabel.LEFT);
	protected JLabel pathLabel = new JLabel("", JLabel.LEFT);
	/**
	 * Display texts, picked by index in the constructor and in checkInput.
	 */
	private static final String[] STRINGS;

	//Decode the stored text table (XOR with a repeating five-value key)
	static
	{
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++)
		{
			char[] chars = encoded[index].toCharArray();
			for (int pos = 0; pos < chars.length; pos++)
			{
				int key;
				switch (pos % 5)
				{
					case 0:
						key = 2;
						break;
					case 1:
						key = 51;
						break;
					case 2:
						key = 107;
						break;
					case 3:
						key = 102;
						break;
					default:
						key = 12;
						break;
				}
				// The key depends on the character position modulo 5. For example, position 7
				// gives 7 % 5 = 2, so that character is XORed with 107.
				chars[pos] = (char) (chars[pos] ^ key);
			}
			// Interning makes equal texts share a single String instance.
			STRINGS[index] = new String(chars).intern();
		}
	}

	//Constructor
	public ProjectPathField(int numCols, Constants projectType)
	{
		super(numCols, STRINGS[10]);
		try
		{
			//Set Properties
			this.projectType = projectType;

			//Handle Changes to Name Field
			nameField.getDocument().addDocumentListener(this);

			//Layout Widget
			int rowNum = 0;
			// Row 0 has a single label in column 1. Each later row pairs a caption in column 0
			// with a value component in column 1.
			addComponent(new JLabel(STRINGS[12]), rowNum, 1, 0.0, 10.0);

			rowNum++;
			addComponent(new JLabel(STRINGS[11]), rowNum, 0, 0.0, 0.0);
			addComponent(nameField, rowNum, 1, 0.0, 10.0);

			rowNum++;
			addComponent(new JLabel(STRINGS[13]), rowNum, 0);
			addComponent(statusLabel, rowNum, 1, 1.0, 10.0);

			rowNum++;
			addComponent(new JLabel(STRINGS[9]), rowNum, 0, 0.0, 0.0);
			addComponent(pathLabel, rowNum, 1, 1.0, 10.0);
			Tools_FontChanger.changeSizeOfFont(pathLabel, -2);

			rowNum++;

			//Check and Display Path Status
			valid = checkInput();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//Public Set Properties
	public void setProjectName(String name)
	{
		try
		{
			nameField.setText(name);
			valid = checkInput();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//Public Get Properties
	public GenericObjectListener getChangeListeners()
	{
		return changeListeners;
	}
	public String getProjectName()
	{
		return nameField.getText();
	}

	/**
	 * JTextField.setText still fires document events to this listener when the text changes, so
	 * checkInput and the broadcast can run anyway. This method only skips the explicit call.
	 */
	public void setNameWithoutCheck(String name)
	{
		try
		{
			nameField.setText(name);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//Input Validation Method
	public boolean checkInput()
	{
		try
		{
			//Initialize Statuses
			String path = "";

			//Check Status
			String pathName = nameField.getText();
			statusLabel.setText("");

			//Check Name Length
			int nameLength = pathName.length();
			// For example, "ab" (length 2) fails here and "abc" passes.
			boolean nameLengthOK = nameLength >= 3;
			if (nameLengthOK == false)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[8]);
				return false;
			}

			//Check if Name is Alphanumeric
			boolean isAlphaNumeric = Tools_Strings.isAlphaNumeric(pathName, true, true, true);
			if (isAlphaNumeric == false)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[4]);
				return false;
			}
			else path = pathName;

			//Check if first character is a letter or number
			boolean firstCharIsAlphaNumeric = Tools_Strings.startsWithLetterOrNumber(path);
			if (firstCharIsAlphaNumeric == false)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[7]);
				return false;
			}
			// Cleared so that a projectType matching none of the branches below leaves an empty
			// base path.
			path = "";

			//Check if File Path Exists
			if (projectType == Constants.Statics)
				path = SharedApplicationData.staticsProjectPath();
			else if (projectType == Constants.AVO)
				path = SharedApplicationData.avoProjectPath();
			else if (projectType == Constants.Velocity)
				path = SharedApplicationData.velocityProjectPath();
			else if (projectType == Constants.Geometry)
				path = SharedApplicationData.geometryProjectPath();
			else if (projectType == Constants.Residual)
				path = SharedApplicationData.residualProjectPath();
			String pathWithoutName = path;

			//Show Full Path
			String pathWithName = path + "" + pathName;
			String fullPath = pathWithName;
			// Only Statics and Residual add a suffix. For the other types fullPath equals
			// pathWithName, so the final check repeats the previous one.
			if (projectType == Constants.Statics) fullPath = pathWithName + STRINGS[2];
			else if (projectType == Constants.Residual) fullPath = pathWithName + STRINGS[3];
			pathLabel.setText(fullPath);

			//Check if Path Exists
			boolean pathWithoutNameExists = Tools_FileSystem.exists_path(pathWithoutName);
			if (pathWithoutNameExists == false)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[5]);
				return false;
			}

			// Check if Path With Name Exists
			boolean pathWithNameExists = Tools_FileSystem.exists_path(pathWithName);
			// An existing folder of this name means the project cannot be created fresh, so the
			// name is rejected.
			if (pathWithNameExists == true)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[1]);
				return false;
			}

			//Check if Entire File Path Exists
			boolean fullPathExists = Tools_FileSystem.exists_path(fullPath);
			if (fullPathExists == true)
			{
				statusLabel.setForeground(Color.red);
				statusLabel.setText(STRINGS[1]);
				return false;
			}
			else
			{
				statusLabel.setForeground(Color.blue);
				statusLabel.setText(STRINGS[6]);
				return true;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			// The text colour is not reset here, so it keeps whatever colour the last run set.
			statusLabel.setText(STRINGS[0]);
			return false;
		}
	}

	//Overriding Methods: Document Listener
	@Override
	public void insertUpdate(DocumentEvent doc)
	{
		try
		{
			valid = checkInput();
			// The broadcast happens even when the check fails, so listeners should read getValid
			// rather than assume the name is valid.
			changeListeners.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void removeUpdate(DocumentEvent doc)
	{
		try
		{
			valid = checkInput();
			changeListeners.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	@Override
	public void changedUpdate(DocumentEvent doc)
	{
		try
		{
			valid = checkInput();
			changeListeners.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//Input Disabling Method
	public void disableInput()
	{
		try
		{
			nameField.setEnabled(false);
			// Disables both the text field and this container.
			setEnabled(false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	public void enableInput()
	{
		try
		{
			nameField.setEnabled(true);
			setEnabled(true);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//Getter Methods
	public boolean getValid()
	{
		return valid;
	}
}
