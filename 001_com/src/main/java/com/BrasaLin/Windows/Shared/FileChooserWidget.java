/*
 * Lays out a horizontal row with a read-only path field and a browse button, optionally followed
 * by snapshot and save-state buttons, and reports the user's choice to registered listeners.
 * Browsing opens a directory chooser, an open-file chooser or a save-file chooser, depending on
 * chooseDirectory and chooseFile. It writes the chosen path into the field in Unix form and
 * broadcasts the path string. The extra buttons broadcast the static snapshotCommand or
 * saveCommand strings instead, so listeners must compare the argument against those to tell a
 * command from a path. A null result from a chooser leaves the field unchanged and broadcasts
 * nothing.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

@SuppressWarnings("serial")
public class FileChooserWidget extends LinearLayoutWidget implements ActionListener {

	protected JButton browseButton, snapshotButton, saveStateButton;
	protected JTextField pathField;
	protected GenericObjectListener listeners = new GenericObjectListener();
	public GenericObjectListener getListeners() { return listeners; }
	/**
	 * chooseDirectory takes precedence over chooseFile; if both are false, browsing opens the save
	 * dialog.
	 */
	protected boolean chooseDirectory = false;
	public boolean chooseFile = true;
	public static String saveCommand, snapshotCommand;
	/**
	 * Used only by the save dialog, where confirmSuffix applies it to the chosen name.
	 */
	public String defaultSuffix = "";
	private static final String[] labels;
	
	// Decodes the packed label strings, which come in two parts with different seeds.
	static
	{
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\u0011';
		int offset = -1;
		int seed = 28;
		boolean secondPart = false;
		while (true)
		{
			offset++;
			char[] chars = (offset + chunkLength <= packed.length() ? packed.substring(offset, offset + chunkLength) : "").toCharArray();
			for (int pos = 0; pos < chars.length; pos++)
			{
				int key;
				switch (pos % 7)
				{
					case 0: key = 69; break;
					case 1: key = 90; break;
					case 2: key = 86; break;
					case 3: key = 111; break;
					case 4: key = 26; break;
					case 5: key = 67; break;
					default: key = 25; break;
				}
				chars[pos] = (char) (chars[pos] ^ (seed ^ key));
			}
			decoded[index++] = new String(chars).intern();
			if ((offset += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(offset);
				continue;
			}
			if (secondPart)
				break;
			packed = "";
			packedLength = "".length();
			chunkLength = '\n';
			offset = -1;
			seed = 104;
			secondPart = true;
		}
		labels = decoded;
		// Set after decoding, before any instance exists, so every widget broadcasts the same
		// command strings.
		snapshotCommand = labels[4];
		saveCommand = labels[5];
	}
	
	/**
	 * Lets the user type a path, which getPath then returns exactly as typed, without the Unix
	 * conversion that setPath applies.
	 */
	public void enableEditing() {
		pathField.setEditable(true);
	}
	
	public FileChooserWidget(boolean chooseDirectory, boolean includeSnapshot, int border, String label, GenericObjectListener.Listener listener) {
		super(Direction.Horizontal, border, label);
		try
		{
			// A null listener is allowed; others can be added later through getListeners.
			if (listener != null) listeners.addListener(listener);
			this.chooseDirectory = chooseDirectory;
			
			pathField = createTextField("", null, 10);
			pathField.setEditable(false);
			
			browseButton = ToolIcons.addButtonToLayout(this, ButtonIcon.FileOpen, "", this);			
			browseButton.setToolTipText(labels[2]);
			if (includeSnapshot)
			{
				snapshotButton = ToolIcons.addButtonToLayout(this, ButtonIcon.Snapshot, "", this);
				snapshotButton.setToolTipText(labels[3]);
				// Both extra buttons use the Snapshot icon and differ only by tooltip.
				saveStateButton = ToolIcons.addButtonToLayout(this, ButtonIcon.Snapshot, "", this);
				saveStateButton.setToolTipText(labels[1]);
				// Replaces the browse tooltip set above when the extra buttons are present.
				browseButton.setToolTipText(labels[0]);
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}		
	}
	
	/**
	 * Same as the other constructor but with no extra buttons or tooltips; snapshotButton and
	 * saveStateButton stay null, so the identity checks in actionPerformed never match them.
	 */
	public FileChooserWidget(boolean chooseDirectory, int border, String label, GenericObjectListener.Listener listener) {
		super(Direction.Horizontal,border,label);
		try
		{
			if (listener != null) listeners.addListener(listener);
			this.chooseDirectory = chooseDirectory;
			
			pathField = createTextField("", null, 10);
			pathField.setEditable(false);
			
			browseButton = ToolIcons.addButtonToLayout(this, ButtonIcon.FileOpen, "", this);
			
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void setPath(String path) {
		try
		{
			if (path != null) pathField.setText(Tools_FileSystem.convertToUnixFileName(path));
			else pathField.setText("");
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public String getPath() {
		return pathField.getText();
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		try
		{
			// Sources are compared by identity, so the first matching button decides the branch.
			if (arg0.getSource() == snapshotButton)
				listeners.broadcast(this, snapshotCommand);
			else if (arg0.getSource() == saveStateButton)
				listeners.broadcast(this, saveCommand);
			else if (arg0.getSource() == browseButton)
			{
				if (chooseDirectory) 
				{
					String directory = Tools_Chooser.getDirectory("");
					if (directory != null) 
					{
						setPath(directory);
						listeners.broadcast(this, directory);
					}
				}
				else if (chooseFile)
				{
					String filename = Tools_Chooser.getFileName();
					if (filename != null) 
					{
						setPath(filename);
						listeners.broadcast(this, filename);
					}					
				}
				else
				{
					String filename = Tools_Chooser.getSaveFileName(defaultSuffix);
					if (filename != null)
					{
						// The suffix is confirmed before both the field and the broadcast, so
						// listeners and getPath see the same name.
						filename = Tools_Strings.confirmSuffix(filename,  defaultSuffix);
						setPath(filename);
						listeners.broadcast(this, filename);
					}
				}
			}
		}
		catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
