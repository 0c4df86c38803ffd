/*
 * Labelled form rows where the user types a new volume name; every edit revalidates the name and
 * broadcasts a change to registered listeners. A name must have at least three characters and pass
 * the alphanumeric and leading-digit checks. The target folder is then built as the project path
 * followed by the name, and the name is rejected if that path already exists. Results appear in a
 * coloured status label, and the candidate folder appears in a smaller path label.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Volume.Project;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class VolumeNameWidget extends GridLayoutWidget implements DocumentListener
{
	/**
	 * Static, so one array is shared by every widget, and setSharedValues replaces it for all of
	 * them at once.
	 */
	private static String[] sharedValues;
	private static final String[] messages;
	
	static {
		setSharedValues(new String[5]);
		String[] decoded = new String[10];
		int count = decode("", 12, 56, decoded, 0);
		// Starting at the returned count appends the second batch after the first.
		decode("", 31, 32, decoded, count);
		messages = decoded;
	}
	
	// Behavior
	protected GenericObjectListener changeListener = new GenericObjectListener();
	
	// Widget controls
	protected JTextField nameField = new JTextField("");
	protected JLabel statusLabel = new JLabel("", SwingConstants.LEFT);
	protected JLabel pathLabel = new JLabel("", SwingConstants.LEFT);

	// Strings are kept XOR-encoded as chunks, each chunk after the first prefixed by its length
	private static int decode(String blob, int firstLength, int key, String[] target, int count)
	{
		// Same chunk scheme as the dialog's decoder, but with its own seven-entry mask, so each
		// character uses mask[j % 7].
		final int[] mask = {87, 17, 63, 6, 19, 117, 24};
		int length = firstLength;
		int pos = 0;
		while(true) {
			char[] chars = blob.substring(pos, pos + length).toCharArray();
			for(int j = 0; j < chars.length; j++)
				chars[j] = (char)(chars[j] ^ (key ^ mask[j % 7]));
			target[count++] = new String(chars).intern();
			pos += length;
			if(pos >= blob.length()) return count;
			length = blob.charAt(pos);
			pos++;
		}
	}

	/**
	 * Builds three label-and-value rows for the name, status and path. validateName runs at the
	 * end so the labels show a result before any typing.
	 */
	public VolumeNameWidget(int gap)
	{
		super(gap, messages[1]);
		try {
			
			// Listeners
			nameField.getDocument().addDocumentListener(this);
			
			// Lay out the widget
			int row = 0;
			int expand = 1;
			addComponent(new JLabel(messages[2]), row, 0, 0.0, 0.0);
			addComponent(nameField, row, expand, 0.0, 10.0);
			row++;
			addComponent(new JLabel(messages[5]), row, 0); 
			addComponent(statusLabel, row, expand, 1.0, 10.0);
			row++;
			addComponent(new JLabel(messages[0]), row, 0, 0.0, 0.0); 
			addComponent(pathLabel, row, expand, 1.0, 10.0);
			// Shrinks the path label's font by two steps relative to its current size.
			Tools_FontChanger.changeSizeOfFont(pathLabel, -2);
			row++;
			validateName();
			
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public GenericObjectListener getChangeListener() { return changeListener; } 
	
	public String getVolumeName() { return nameField.getText(); }
	
	/**
	 * Returns false at the first failed check with red status text; for example, "ab" stops at the
	 * length test and never reaches the folder check. Only a name that passes every check and
	 * whose folder does not exist returns true, with blue text.
	 */
	public boolean validateName()
	{
		String[] values = getSharedValues();
		try {
			
			// Get and validate volume name
			String name = nameField.getText();
			statusLabel.setText("");
			if(name.length() < 3) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(messages[4]);
				return false;
			}
			if(!Tools_Strings.isAlphaNumeric(name, true, false)) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(messages[9]);
				return false;
			}
			if(Tools_Strings.startsWithNumber(name)) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(messages[8]);
				return false;
			}
			
			// Set up path label
			String path = Project.getInstance().getProjectPath();
			// The empty string adds no separator, so with project path "/proj/" and name "Vol1"
			// the result is "/proj/Vol1".
			String newPath = path + "" + name;
			// The path label is updated only after the earlier checks pass; otherwise it keeps its
			// previous text.
			pathLabel.setText(newPath);
			
			// Volume name must be unused
			if(Tools_FileSystem.exists_path(newPath)) {
				statusLabel.setForeground(Color.red);
				statusLabel.setText(messages[7]);
				return false;
			}
			
			// We're good!
			statusLabel.setForeground(Color.blue);
			statusLabel.setText(messages[3]);
			return true;
			
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
			statusLabel.setText(messages[6]);
			if(values == null) RefractionModel.process(new RefractionModel[1]);
			return false;
		}
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		try {
			
			// All three document callbacks revalidate first and then broadcast, so listeners hear
			// about every edit, valid or not.
			validateName();
			changeListener.broadcast(this, null);
			
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		try {
			
			validateName();
			changeListener.broadcast(this, null);
			
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		try {
			
			// Swing fires changedUpdate for attribute changes; plain text edits arrive through
			// insertUpdate and removeUpdate.
			validateName();
			changeListener.broadcast(this, null);
			
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	public static void setSharedValues(String[] values)
	{
		VolumeNameWidget.sharedValues = values;
	}
	
	public static String[] getSharedValues()
	{
		return sharedValues;
	}
}
