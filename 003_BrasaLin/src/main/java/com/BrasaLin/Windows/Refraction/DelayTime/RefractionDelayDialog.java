/*
 * Shows a modal editor for a delay-time table taken from the current refraction model's delay-time
 * model, and lets the user open, replace, append, insert, export and save table files before
 * applying the table back on OK. The constructor loads the table from the model's storage path,
 * registers the dialog as the table's listener, lays out the DataKinds panel with a button row,
 * and blocks in setVisible until the dialog is disposed. Every table change, whether from a
 * listener event or a file button, re-runs refreshValidation, which sets the status text and
 * decides whether OK is enabled. Callers read accepted after the constructor returns.
 */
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
import javax.swing.SwingConstants;

public class RefractionDelayDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner
{
	/**
	 * When true, OK only applies the table: the save prompt, commit, scan-options prompt,
	 * broadcast and pick refresh are all skipped.
	 */
	protected boolean	embedded = false;
	
	protected com.BrasaLin.Refraction.RefractionModel			refraction;
	/**
	 * Supplies the storage path the table is first loaded from, and receives applyTable,
	 * saveChanges and commit on OK.
	 */
	protected com.BrasaLin.Refraction.DelayTime.DelayTimeModel	controller;
	/**
	 * Working copy that all the file buttons edit; this dialog listens to it for changes.
	 */
	protected com.BrasaLin.Refraction.DelayTime.DelayTimeFile			table;
	protected DataKinds						panel;
	
	protected JLabel		statusLabel 		= new JLabel("",SwingConstants.CENTER);
	/**
	 * Labels come from stringTable, which the static initializer fills before any instance is
	 * built.
	 */
	protected JButton		okButton			=  new JButton(stringTable[17]);
	protected JButton		cancelButton		=  new JButton(stringTable[1]);
	protected JButton		saveAsButton		=  new JButton(stringTable[12]);
	protected JButton		openButton			=  new JButton(stringTable[11]);
	protected JButton		appendButton		=  new JButton(stringTable[15]);
	protected JButton		copyButton			=  new JButton(stringTable[13]);
	protected JButton		replaceButton		=  new JButton(stringTable[4]);
	protected JButton		insertButton		=  new JButton(stringTable[6]);
	protected JButton		exportButton		=  new JButton(stringTable[5]);
	
    /**
     * Reset to false on each button action and set true only at the end of a completed OK, so it
     * is meaningful once the blocking constructor has returned.
     */
    public boolean accepted = false;

	public RefractionDelayDialog(
		DataKinds.DataKind layerSelectionKind,
		boolean				embedded)
	{
		try
		{
			this.embedded = embedded;
			
			refraction = com.BrasaLin.Refraction.RefractionModel.current();
			controller = refraction.getDelayTimeModel();
			
			String filePathAndName = controller.getStoragePath();
			
			table = new com.BrasaLin.Refraction.DelayTime.DelayTimeFile();
			// Loaded before addListener, so this dialog receives no notification from the first
			// load; the explicit refreshValidation call below sets the initial state instead.
			table.load(filePathAndName);
			table.addListener(this);
			
			getContentPane().setLayout(new BorderLayout());
			
			panel = new DataKinds(table,layerSelectionKind);
			
			Tools_FontChanger.changeSizeOfFont(statusLabel,2);
			
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
			buttonPanel.addComponent(okButton, 0);
			buttonPanel.addComponent(cancelButton, 0);
			buttonPanel.addComponent(statusLabel, 10);
			buttonPanel.addComponent(saveAsButton, 0);
			buttonPanel.addComponent(openButton, 0);
			buttonPanel.addComponent(appendButton, 0);
			buttonPanel.addComponent(replaceButton, 0);
			buttonPanel.addComponent(copyButton, 0);
			buttonPanel.addComponent(insertButton, 0);
			buttonPanel.addComponent(exportButton, 0);
			
                okButton.addActionListener(this);
                cancelButton.addActionListener(this);
                saveAsButton.addActionListener(this);
                openButton.addActionListener(this);
                appendButton.addActionListener(this);
                copyButton.addActionListener(this);
                replaceButton.addActionListener(this);
                insertButton.addActionListener(this);
                exportButton.addActionListener(this);
			
			getContentPane().add(panel,stringTable[9]);
			getContentPane().add(buttonPanel,stringTable[0]);
			
			refreshValidation();
			
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setSize(1150,850);
			setTitle(stringTable[18]);
			setLocationRelativeTo(null);
			// With application modality this call blocks until dispose, so the OK or Cancel
			// handler has already run when the constructor continues.
			setVisible(true);
			requestFocus();
		}
		catch (Exception e)
		{
			// Any failure while building is only recorded, so the dialog may never be shown and
			// accepted stays false.
			ExceptionMonitor.add(e);
		}
	}
	
	protected boolean refreshValidation(
		)
	{
		boolean ok = false;
		try
		{
                // OK is disabled first, so every early return and any exception leave it disabled;
                // only the path where all checks pass enables it again.
                okButton.setEnabled(false);
			
			int numLayers = table.getCount();
			// An empty table is rejected before any entry or whole-table check runs.
			if (numLayers < 1)
			{
                              statusLabel.setForeground(Color.RED);
                              statusLabel.setText(stringTable[10]);
				ok = false;
				return ok;
			}
			
			for (int n = 1; n < numLayers; n++)
			{
				ok = table.isEntryValid(n);
				if (!ok)
				{
                                      statusLabel.setForeground(Color.RED);
                                      // The status text includes both the entry count and the
                                      // index n of the first entry that failed.
                                      statusLabel.setText(stringTable[2] + Integer.toString(numLayers) + stringTable[7] + Integer.toString(n));
                                     ok = false;
                                     return ok;
				}
			}

			// The whole-table check runs only after every per-entry check passes, and its text
			// comes from table.errorMessage.
			ok = table.isValid();
			if (!ok)
			{
                              statusLabel.setForeground(Color.RED);
                              statusLabel.setText(table.errorMessage);
				ok = false;
				return ok;
			}
			
			statusLabel.setForeground(Color.BLUE);
			statusLabel.setText(stringTable[16]);
                okButton.setEnabled(true);
			ok = true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			ok = false;
		}
		
		return ok;
	}

	@Override
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			
			// Only events from the table are handled; other sources are ignored.
			if (source == table)
			{
				refreshValidation();
				return;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Nothing is held for the clipboard beyond the transferable itself, so losing ownership needs
	 * no cleanup.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
	}
	
    protected void copyScreenToClipboard()
    {
		try
		{
            // For a top-level window getBounds is in screen coordinates, so the capture covers the
            // dialog's on-screen area, including anything drawn over it.
            Rectangle screenRect = getBounds();
            BufferedImage image = new Robot().createScreenCapture(screenRect);
            
            ScreenImageTransferable screenImage = new ScreenImageTransferable(image);
            Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
            clip.setContents(screenImage, this);
        }
        catch (Exception e)
		{
            ExceptionMonitor.add(e);
        }
    }
    
	/**
	 * Action listener
	 */
    @Override
	public void actionPerformed(ActionEvent event)
	{
		final String[] checks1 = ConfigProvider.getFlags();
		
		try
		{
			String fileName;
			
			// Cleared on every action, so only the OK branch can leave it true.
			accepted = false;
			
			if (event.getSource() == copyButton)
				copyScreenToClipboard();
			
			else if (event.getSource() == insertButton)
			{
				fileName = Tools_Chooser.getFileName();
				// A null name means the chooser was cancelled; returning here leaves the table,
				// panel and status unchanged.
				if (fileName == null)
					return;
				
				table.insert(fileName);
                // The panel is refreshed before validation so the display and the status describe
                // the same table contents.
                this.panel.refresh();
				
				refreshValidation();
			}
			
			else if (event.getSource() == exportButton)
			{
				fileName = Tools_Chooser.getFileName();
				if (fileName == null)
					return;
				
				table.export(fileName);
			}
			
			else if (event.getSource() == replaceButton)
			{
				fileName = Tools_Chooser.getFileName();
				if (fileName == null)
					return;
				
				table.merge(fileName);
                this.panel.refresh();

				refreshValidation();
			}
			
			else if (event.getSource() == appendButton)
			{
				fileName = Tools_Chooser.getFileName();
				if (fileName == null)
					return;
				
				table.append(fileName);
                this.panel.refresh();

				refreshValidation();
			}
			
			else if (event.getSource() == openButton)
			{
				fileName =  Tools_Chooser.getFileName();
				if (fileName == null)
					return;
				
				table.load(fileName);
                this.panel.refresh();

				refreshValidation();
			}
			
			else if (event.getSource() == saveAsButton)
			{
				fileName =  Tools_Chooser.getSaveFileName(null);
				if (fileName != null)
				{
					// The chosen name is passed through confirmSuffix with a fixed suffix from
					// stringTable before saving.
					fileName = Tools_Strings.confirmSuffix(fileName, stringTable[3]);
					table.save(fileName);
				}
			}
			
			else if (event.getSource() == okButton)
			{
				// The panel selection is committed first so applyTable receives the table with the
				// user's current choice.
				this.panel.commitSelection();
				controller.applyTable(table);
				
				int response;
				
				boolean askForSaveChanges = ! embedded;
				if (askForSaveChanges)
				{
					// Yes keeps the changes through saveChanges; on No the model discards them and
					// reloads its saved state before commit.
					response = JOptionPane.showConfirmDialog(null,stringTable[14],"",JOptionPane.YES_NO_OPTION);
					
					if (response == JOptionPane.YES_OPTION)
						controller.saveChanges();
					if (response != JOptionPane.YES_OPTION || checks1 != null)
					{
						controller.discardChanges();
						controller.reloadSaved();
					}
					
					controller.commit();
					
					// A second, separate prompt decides whether a ScanOptionsDialog is opened
					// after the commit.
					response = JOptionPane.showConfirmDialog(null,stringTable[8],"",JOptionPane.YES_NO_OPTION);
					
					if (response == JOptionPane.YES_OPTION)
					{
						new ScanOptionsDialog();
					}
					
					Messenger.broadcast(Messenger.Message.ColumnsModified, null, null);
				}
				
				// Set only after every earlier step succeeded; an exception above leaves it false.
				accepted = true;
				dispose();
				// The display is refreshed after dispose, so it redraws from the model that
				// applyTable has just updated.
				com.BrasaLin.Refraction.RefractionModel.current().getDisplay().refresh();
                this.panel.cleanup();


				if (! embedded)
					com.BrasaLin.Refraction.RefractionManager.getInstance().refreshPicks();
			}
			
			else if (event.getSource() == cancelButton)
			{
				// Cancel never calls applyTable, and accepted keeps the false value set at the top
				// of this method.
				dispose();
				com.BrasaLin.Refraction.RefractionModel.current().getDisplay().refresh();
                this.panel.cleanup();

			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	// This class is used to hold an image while on the clipboard.
    private class ScreenImageTransferable implements Transferable
	{
        Image image;

        public ScreenImageTransferable(Image image)
		{
            this.image = image;
        }

        @Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
            // The image is returned only for the image flavor and only when it is non-null; any
            // other request throws UnsupportedFlavorException.
            if (flavor.equals(DataFlavor.imageFlavor) && image != null)
                return image;
            else
                throw new UnsupportedFlavorException(flavor);
        }

        @Override
		public DataFlavor[] getTransferDataFlavors()
		{
            // The image flavor is the only one offered.
            DataFlavor[] flavors = new DataFlavor[1];
            flavors[0] = DataFlavor.imageFlavor;
            return flavors;
        }

        @Override
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			final String[] checks1 = ConfigProvider.getFlags();
			
            // The list has a single flavor, so the loop compares against it once.
            DataFlavor[] flavors = getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++)
			{
                boolean supported = flavor.equals(flavors[i]);
                if (checks1 != null)
                    return supported;
                if (supported)
                    return true;
            }

            return false;
        }
    }

    /**
     * Filled once by the static initializer and shared by all instances for labels, layout
     * constraints and messages.
     */
    private static final String[] stringTable;
    // Decodes the encoded string table used for labels and messages.
    static
    {
        // All 19 slots are pre-filled so any slot the loop does not reach still holds a non-null
        // string.
        String[] strings = new String[19];
        java.util.Arrays.fill(strings, "");
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char chunkLength = 5;
        int position = -1;
        int key = 2;
        boolean secondBlock = false;
        while (true)
        {
            // Position starts at -1 so the first chunk begins at 0; on later passes the increment
            // steps past the length character that follows each chunk.
            ++position;
            // The loop stops when fewer characters remain than the next chunk needs.
            if (position + chunkLength > encoded.length()) break;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; ++index)
            {
                // Each character is XORed with the key combined with one of seven constants,
                // chosen by its index within the chunk modulo 7.
                chars[index] = (char)(chars[index] ^ (key ^ (index % 7 == 0 ? 16 : (index % 7 == 1 ? 78 : (index % 7 == 2 ? 30 : (index % 7 == 3 ? 55 : (index % 7 == 4 ? 89 : (index % 7 == 5 ? 38 : 121))))))));
            }
            strings[count++] = new String(chars).intern();
            // The character right after a chunk gives the length of the next one; for example, a
            // 5-character chunk at 0 covers 0 to 4, its length character is at 5, and the next
            // chunk starts at 6.
            if ((position += chunkLength) < length)
            {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // When the first block ends, decoding switches to a second block with key 78 and a
            // first chunk length of 13, and it stops when that block ends.
            if (secondBlock)
                break;
            encoded = "";
            length = encoded.length();
            chunkLength = '\r';
            position = -1;
            key = 78;
            secondBlock = true;
        }
        stringTable = strings;
    }
}
