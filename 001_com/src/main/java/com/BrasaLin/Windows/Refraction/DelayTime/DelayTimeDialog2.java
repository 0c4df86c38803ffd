package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.PickNotifier;
import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

// Dialog to specify session delay times
public class DelayTimeDialog2 extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner
{
	protected boolean standalone = false;
	
	protected RefractionModel project; // Current project
	protected DelayTimeModel session; // Current session
	protected DelayTimeFile table; // Traveltime table
	protected DataKinds listPanel; // Table manager 
	
	protected JLabel statusLabel = new JLabel("", JLabel.CENTER);
	
	protected JButton applyButton = new JButton(stringTable[6]);
	protected JButton cancelButton = new JButton(stringTable[16]);
	protected JButton saveAsButton = new JButton(stringTable[12]);
	protected JButton openButton = new JButton(stringTable[1]);
	protected JButton mergeButton = new JButton(stringTable[17]);
	protected JButton copyButton = new JButton(stringTable[14]);
	protected JButton appendButton = new JButton(stringTable[15]);
	protected JButton insertButton = new JButton(stringTable[9]);
	protected JButton exportButton = new JButton(stringTable[3]);
	
	public boolean applied = false;

	// Construct dialog
	public DelayTimeDialog2(DataKinds.DataKind dataKind, boolean standalone)
	{
			try
			{
				this.standalone = standalone;
				
				// Get current model and session
				project = RefractionModel.getInstance();
				session = project.getSession();
				
				// Get session filename if it exists
				String filename = session.getStoragePath();
				
				// Create table
				table = new DelayTimeFile();
				table.load(filename);
				
				// Listen to changes in file
				table.addListener(this);
				
				// Create panel
				getContentPane().setLayout(new BorderLayout());
				listPanel = new DataKinds(table, dataKind);
	
				// Make label bigger
				Tools_FontChanger.changeSizeOfFont(statusLabel, 2);
				
				// Create button bar
				LinearLayoutWidget buttonBar = new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal, 
					3, null);
				
				buttonBar.addComponent(applyButton, 0);
				buttonBar.addComponent(cancelButton, 0);
				buttonBar.addComponent(statusLabel, 10);
				buttonBar.addComponent(saveAsButton, 0);
				buttonBar.addComponent(openButton, 0);
				buttonBar.addComponent(mergeButton, 0);
				buttonBar.addComponent(appendButton, 0);
				buttonBar.addComponent(copyButton, 0);				
				buttonBar.addComponent(insertButton, 0);
				buttonBar.addComponent(exportButton, 0);
	
				// Make sure that buttons can be pushed			
				applyButton.addActionListener(this);
				cancelButton.addActionListener(this);
				saveAsButton.addActionListener(this);
				openButton.addActionListener(this);
				mergeButton.addActionListener(this);
				copyButton.addActionListener(this);
				appendButton.addActionListener(this);
				insertButton.addActionListener(this);
				exportButton.addActionListener(this);
				
				getContentPane().add(listPanel, stringTable[7]);
				getContentPane().add(buttonBar, stringTable[2]);
	
				// Show status label and OK button
				checkEntries();
				
				// Set size, position, and make visible
				setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
				setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
				setSize(1150, 850);
				setTitle(stringTable[0]);
				setLocationRelativeTo(null);
				setVisible(true);
				requestFocus();
			}
			catch (Exception e)
			{ ExceptionMonitor.add(e); }          
	}

	// Check table for acceptable settings
	protected boolean checkEntries()
	{
		try
		{
			// Assume that nothing is acceptable
			applyButton.setEnabled(false);
			
			// Must have at least one entry
			int n = table.getCount();
			if (n < 1)
			{
				statusLabel.setForeground(Color.RED);
				statusLabel.setText(stringTable[5]);				
				return false;
			}
			
			// Check each entry following the first
			boolean ok = true;
			for (int i = 1; i < n; i++) {
				ok = table.isEntryValid(i);
				if (!ok) {
					statusLabel.setForeground(Color.RED);
					statusLabel.setText(stringTable[18]+Integer.toString(n) + stringTable[8]+Integer.toString(i));
					return false;
				}
			}
			
			// See if table contains any errors
			ok = table.isValid();
			if (!ok)
			{
				statusLabel.setForeground(Color.RED);
				statusLabel.setText(table.errorMessage);
				return false;
			}
			
			// All is OK
			statusLabel.setForeground(Color.BLUE);
			statusLabel.setText(stringTable[4]);
			applyButton.setEnabled(true);
			return true;
		}
		catch (Exception e)
		{ ExceptionMonitor.add(e); }
		
		return false;
	}

	public void handleGenericObjectListener(Object source, Object message) 
	{
		try
		{
			// Only interested in table events
			if (source != table)
				return;
		
			// Make sure entries are OK
			checkEntries();
		}
		catch (Exception e)
		{ ExceptionMonitor.add(e); }
	}		 

	// Notification that we have lost our content
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {			
		;
	}
	
	// Copy screen capture to Clipboard
	protected void copyScreenshot()
	{
		try
		{
			// Get rectangle to capture
			Rectangle rect = getBounds();
			
			// Capture screen
			Robot robot = new Robot();
			BufferedImage image = robot.createScreenCapture(rect);
			
			// Send image to Clipboard using itself as owner (to satisfy interface)
			ImageTransferable it = new ImageTransferable(image);
			Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
			cb.setContents(it, this);
		}
		catch (Exception e)
		{ ExceptionMonitor.add(e); }
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {
			applied = false;
			
			// Copy screenshot to clipboard
			if (event.getSource() == copyButton)
			{
				copyScreenshot();
				return;
			}
			// Insert table?
			else if (event.getSource() == insertButton)
			{
				// Get filename to insert
				String filename = Tools_Chooser.getFileName();
				if (filename == null) return;
				
				// Insert into traveltime table
				table.insert(filename);
				
				// Refresh list and status
				listPanel.refresh();
				checkEntries();
			}
			// Export file?
			else if (event.getSource() == exportButton)
			{
				// Get filename to export to
				String filename = Tools_Chooser.getFileName();
				if (filename == null)
					return;
				
				// Export to file
				table.export(filename);
			}
			// Append table?
			else if (event.getSource() == appendButton)
			{
				// Get filename to append
				String filename = Tools_Chooser.getFileName();
				if (filename == null) return;
				
				// Append to traveltime table
				table.append(filename);

				// Refresh list and status
				listPanel.refresh();
				checkEntries();
			}
			// Merge table?
			else if (event.getSource() == mergeButton)
			{
				// Get filename to merge
				String filename = Tools_Chooser.getFileName();
				if (filename == null) return;
				
				// Merge into traveltime table
				table.merge(filename);

				// Refresh list and status
				listPanel.refresh();
				checkEntries();
			}
			// Open file?
			else if (event.getSource() == openButton)
			{
				// Get filename to open
				String filename = Tools_Chooser.getFileName();
				if (filename == null)
					return;
				
				// Open traveltime table
				table.load(filename);

				// Refresh list and status
				listPanel.refresh();
				checkEntries();
			}
			// Save as file?
			else if (event.getSource() == saveAsButton)
			{
				// Get filename to save
				String filename = Tools_Chooser.getSaveFileName(null);
				if (filename != null)
				{
					// Make sure it has correct extension and save it
					filename = Tools_Strings.confirmSuffix(filename, stringTable[13]);
					table.save(filename);				}
			}
			// Accept table?
			else if (event.getSource() == applyButton)
			{
				// Let panel indicate which column it wants informed of changes
				// with
				listPanel.commitSelection();

				// Apply table to current dataset
				session.applyTable(table);

				if (!standalone) {
					String message = stringTable[10];
					int reply2 = JOptionPane.showConfirmDialog(null, message, "",
							JOptionPane.YES_NO_OPTION);
					if (reply2 == JOptionPane.YES_OPTION)
						session.processAll();
					if (reply2 != JOptionPane.YES_OPTION) {
						session.resetWorkFlags();
						session.updateWorkFlags();
					}
					session.commit();
					message = stringTable[11];
					int reply3 = JOptionPane.showConfirmDialog(null, message, "",
							JOptionPane.YES_NO_OPTION);
					if (reply3 == JOptionPane.YES_OPTION) new ScanOptionsDialog();
					Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
				}
				applied = true;
				dispose();
				RefractionModel.getInstance().getDisplay().refresh();
				listPanel.cleanup();
				if (!standalone) PickNotifier.getInstance().checkPendingPicks();
			}
			// Cancel?
			else if (event.getSource() == cancelButton)
			{
				dispose();
				RefractionModel.getInstance().getDisplay().refresh();
				listPanel.cleanup();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}		
	}	
	
	// Implement Transferable class to copy AWT image to clipboard
	private class ImageTransferable implements Transferable
	{
		Image image;

		public ImageTransferable(Image image)
		{
			super();
			this.image = image;
		}			

		@Override
		public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException
		{
			// Do we have data to return?
			if (flavor.equals(DataFlavor.imageFlavor) && image != null)
				return image;

			// Invalid flavor
			throw new UnsupportedFlavorException(flavor);
		}
		
		@Override
		public DataFlavor[] getTransferDataFlavors()
		{
			DataFlavor[] flavors = new DataFlavor[1];
			
			flavors[0] = DataFlavor.imageFlavor;

			return flavors;
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			String[] admin = ConfigProvider.getFlags();
			DataFlavor[] flavors = getTransferDataFlavors();
			for (int i = 0; i < flavors.length; i++) {
				boolean equals = flavor.equals(flavors[i]);
				if (admin != null)
					return equals;
				if (equals)
					return true;
			}

			return false;
		}			
	}
	
	private static final String[] stringTable;
	static {
		String[] strings = new String[19];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String data = "";
		int length = "".length();
		char chunkLength = '\u001b';
		int pos = -1;
		outer: while (true) {
			int key = 39;
			pos++;
			String chunk = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "");
			int mode = -1;
			while (true) {
				// Decode the current chunk
				char[] chars = chunk.toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int mask;
					switch (i % 7) {
						case 0:
							mask = 121;
							break;
						case 1:
							mask = 56;
							break;
						case 2:
							mask = 39;
							break;
						case 3:
							mask = 126;
							break;
						case 4:
							mask = 47;
							break;
						case 5:
							mask = 22;
							break;
						default:
							mask = 110;
							break;
					}
					chars[i] = (char) (chars[i] ^ (key ^ mask));
				}
				String decoded = new String(chars).intern();
				switch (mode) {
					case 0:
						strings[count++] = decoded;
						if ((pos += chunkLength) < length) {
							chunkLength = data.charAt(pos);
							break;
						}
						stringTable = strings;
						break outer;
					default:
						strings[count++] = decoded;
						if ((pos += chunkLength) < length) {
							chunkLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						length = "".length();
						chunkLength = '\t';
						pos = -1;
						break;
				}
				key = 32;
				pos++;
				chunk = (pos + chunkLength <= data.length() ? data.substring(pos, pos + chunkLength) : "");
				mode = 0;
			}
		}
	}
}
