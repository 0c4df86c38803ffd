/*
 * Modal dialog that collects a new volume name, a stack type and a SEG-Y file path, checks them,
 * and hands them to a SegyImport action run through the project. The name and stack type widgets
 * broadcast their changes to this dialog, the file widget is given it as a listener, and the
 * browse button fills the read-only path field. Each of these routes into updateOkEnabled, which
 * reruns the name, path and file checks and enables OK only when all of them pass. Pressing OK
 * repeats that check, copies five values into the action's parameters, runs the action and
 * disposes the dialog.
 */
package com.BrasaLin.Windows.Volume.Import;

import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.SegyImport;
import com.BrasaLin.Tools.ButtonFactory;
import com.BrasaLin.Tools.IconType;
import com.BrasaLin.Volume.Project;
import com.BrasaLin.Windows.Shared.LabeledTextWidget;
import com.BrasaLin.Windows.Shared.FileChooserWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SegyImportDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * Texts indexed by position and shared by all dialogs; the static block fills the table
	 * through two decode calls.
	 */
	private static final String[] messages;
	
	static {
		String[] decoded = new String[20];
		int count = decode("", 16, 109, decoded, 0);
		// Passing the count returned by the first call as the start index appends this batch after
		// the first one rather than overwriting it.
		decode("", 38, 39, decoded, count);
		messages = decoded;
	}
	
	// GUI
	protected JButton okButton;
	protected JButton cancelButton;
	protected VolumeNameWidget volumeNameWidget;
	protected FileChooserWidget fileWidget;
	protected LabeledTextWidget stackTypeWidget;
	protected JTextField pathField;
	protected JButton browseButton;
	protected JLabel messageLabel;
	
	// Strings are kept XOR-encoded as chunks, each chunk after the first prefixed by its length
	private static int decode(String blob, int firstLength, int key, String[] target, int count)
	{
		// Each character is XORed with key ^ mask[j % 7], so the mask repeats every seven
		// characters within a chunk, and characters 0 and 7 use the same entry.
		final int[] mask = {121, 25, 78, 97, 18, 126, 50};
		int length = firstLength;
		int pos = 0;
		while(true) {
			char[] chars = blob.substring(pos, pos + length).toCharArray();
			for(int j = 0; j < chars.length; j++)
				chars[j] = (char)(chars[j] ^ (key ^ mask[j % 7]));
			target[count++] = new String(chars).intern();
			pos += length;
			// Stops once the read position reaches the end of the blob; otherwise the character at
			// pos is read as the next chunk's length, and pos then moves past it.
			if(pos >= blob.length()) return count;
			length = blob.charAt(pos);
			pos++;
		}
	}
	
	public SegyImportDialog()
	{	
		okButton = new JButton(messages[8]);
		cancelButton = new JButton(messages[19]);
		volumeNameWidget = new VolumeNameWidget(3);
		stackTypeWidget = new LabeledTextWidget(3, messages[13]);
		messageLabel = new JLabel(" ");
		
		try {
			
			// Get container
			getContentPane().setLayout(new BorderLayout());
			
			// Set up layout manager
			LinearLayoutWidget laySailBig = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			laySailBig.addComponent(volumeNameWidget, 0);
			laySailBig.addComponent(stackTypeWidget, 0);
			// Registering for stack type changes means that editing the type reruns the post-stack
			// check in validateInput.
			stackTypeWidget.getChangeListener().addListener(this);
			laySailBig.addComponent(createParameterPanel(), 0);

			
			// Data file selection
			fileWidget = new FileChooserWidget(false, 3, messages[17], this);
			laySailBig.addComponent(fileWidget, 10);
			
			// Monitor settings for any changes
			volumeNameWidget.getChangeListener().addListener(this);
			
			// Button row
			LinearLayoutWidget layButtons = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			layButtons.addComponent(okButton, 0);
			layButtons.addComponent(cancelButton, 0);
			okButton.addActionListener(this);
			cancelButton.addActionListener(this);
			layButtons.addStretch(10);
			
			// Dialog adjustments
			getContentPane().add(laySailBig, messages[3]);
			getContentPane().add(layButtons, messages[14]);
			updateOkEnabled();
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// Closing the window only hides it, while OK and Cancel dispose it.
			setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
			pack();
			// Width is fixed at 650 pixels, and pack still decides the height.
			setSize(650, getSize().height);
			setTitle(messages[11]);
			setLocationRelativeTo(null);
			updateOkEnabled();
			
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected JComponent createParameterPanel()
	{
		try {
			
			// Big layout manager
			LinearLayoutWidget layWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, messages[4]);
	
			// SEGY path file group
			LinearLayoutWidget layFile = layWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			
			// Setup path edit field
			pathField = layFile.createTextField("", null, 10);
			// Because the field is read-only, the path changes only through the browse button,
			// which also triggers revalidation.
			pathField.setEditable(false);
			browseButton = ButtonFactory.createButton(layFile, IconType.FileOpen, "", this);
			
			// Message output group
			LinearLayoutWidget layInfo = layWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
			layInfo.addComponent(messageLabel, 10);
			
			return layWidget;
		} catch(Exception ex) {ExceptionMonitor.add(ex);return null;}
	}

	/**
	 * Checks run in order and stop at the first failure, each writing a red message: empty path,
	 * missing file, a name the dictionary rejects, then a stack-type mismatch whose text comes
	 * from the dictionary. Only when every check passes does it return true with a blue message;
	 * an exception is reported and yields false.
	 */
	protected boolean validateInput()
	{
		try {
			
			// Open and validate SEGY file
			String path = pathField.getText();
			messageLabel.setText(" ");
			if(path.isEmpty()) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(messages[18]);
				return false;
			}
			if(!Tools_FileSystem.exists_file(path)) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(messages[9]);
				return false;
			}
			Segy_Dictionary dictionary = new Segy_Dictionary();
			dictionary.setOpenFileName(path);
			if(!dictionary.isFileNameValid()) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(messages[16]);
				return false;
			}
			// The flag is true only when the stack type text equals messages[1], ignoring case;
			// any other text, including an empty one, is tested as not post-stack.
			boolean post = stackTypeWidget.getValue().equalsIgnoreCase(messages[1]);
			if(!dictionary.isValidPostStack(post)) {
				messageLabel.setForeground(Color.red);
				messageLabel.setText(dictionary.errorMessage);
				return false;
			}
			
			messageLabel.setForeground(Color.blue);
			messageLabel.setText(messages[12]);
			return true;
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
		return false;
	}
	
	public void showDialog()
	{
		try {
			
			// Show dialog
			setVisible(true);
			// With application modality, setVisible blocks until the dialog is hidden or disposed,
			// so these calls run only after it closes.
			requestFocus();
			updateOkEnabled();
			
		} catch(Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * OK is disabled first and re-enabled only if the name, the path input and the file widget's
	 * file all pass. Every check runs even after an earlier one fails, so each widget shows its
	 * own message. If anything throws, OK stays disabled and false is returned.
	 */
	protected boolean updateOkEnabled()
	{
		try {

			// Update status of OK button
			messageLabel.setText(" ");
			okButton.setEnabled(false);
			boolean state = true;
			if(!volumeNameWidget.validateName()) state = false;
			if(!validateInput()) state = false;
			
			// Validate SEG-Y file
			Segy segy = new Segy();
			String fileName = fileWidget.getFileName();
			segy.setFileName(fileName);
			if(!segy.isFileOK()) state = false;
			
			// Implement state
			okButton.setEnabled(state);
			return state;
			
		} catch(Exception ex) {ExceptionMonitor.add(ex);}
		return false;
	}

	/**
	 * Change broadcasts from the registered widgets land here and only trigger revalidation.
	 */
	@Override
	public void handleGenericObjectListener(Object subject,	Object parameter)
	{
		try {
			
			updateOkEnabled();
			
		} catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try {
			
			if(e.getSource() == browseButton) {
				
				// SEGY file chooser
				FileNameExtensionFilter filter = new FileNameExtensionFilter(messages[0], Segy_Dictionary.fileExtensions);
				String fileName = Tools_Chooser.getFileName(messages[7], filter);
				// A null result leaves the current path and the OK state unchanged.
				if(fileName == null) return;
				pathField.setText(fileName);
				updateOkEnabled();
			}
			if(e.getSource() == okButton) {
				
				// Revalidates before importing, since the file or the target folder may have
				// changed after OK was enabled.
				if(!updateOkEnabled()) return;
				
				// Import volume
				SegyImport segyImport = new SegyImport();
				// The project path is read at click time, the same source VolumeNameWidget uses to
				// build the target folder.
				String path = Project.getInstance().getProjectPath();
				segyImport.parameters.string_put(messages[6], stackTypeWidget.getValue());
				segyImport.parameters.string_put(messages[5], path);
				segyImport.parameters.string_put(messages[15], volumeNameWidget.getVolumeName());
				segyImport.parameters.string_put(messages[2], pathField.getText());
				segyImport.parameters.string_put(messages[10], fileWidget.getFileName());
				Project.getInstance().runAction(segyImport);
				// Dispose runs after runAction returns, or is skipped if it throws, leaving the
				// dialog open.
				dispose();
			}
			// Cancel closes the dialog without running any import.
			if(e.getSource() == cancelButton) dispose();
			
		} catch(Exception ex) {ExceptionMonitor.add(ex);}
	}
}
