/*
 * Shows the shared RefractionModel through a RefractionPanel4 in an application-modal dialog that
 * is 1350 pixels wide for a stack and 1050 otherwise, with a toolbar of six buttons around a title
 * label. Captions, the window title and the two layout constraint strings are read from the static
 * labels table. The static initializer fills that table before any instance exists.
 * actionPerformed dispatches each press: apply refreshes the panel's model and broadcasts
 * MoveoutTrendModified, save and export pass a chosen file name to the panel, refresh calls
 * ensureLoaded, and copy places a screen grab on the clipboard via ImageTransferable. Failures are
 * logged to ExceptionMonitor.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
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
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

// Like ScreenCaptureDialog, but uses RefractionPanel4 and a wider window when isStack is set.
public class ScreenCaptureDialogAlt extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner
{
	protected RefractionModel instance;
	/**
	 * Built with the constructor's isStack flag and added with constraint labels[10]; it receives
	 * every model request from actionPerformed and refresh.
	 */
	protected RefractionPanel4 panel;
	/**
	 * Empty until set elsewhere; weight 10 in the toolbar against 0 for each button, and its font
	 * size is changed by 2.
	 */
	protected JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
	/**
	 * The captions use table indexes different from the sibling dialog's, so each class's labels
	 * layout must be kept in step with its own field initializers.
	 */
	protected JButton applyButton = new JButton(labels[1]);
	protected JButton closeButton = new JButton(labels[7]);
	protected JButton copyButton = new JButton(labels[0]);
	protected JButton refreshButton = new JButton(labels[6]);
	protected JButton saveButton = new JButton(labels[8]);
	protected JButton exportButton = new JButton(labels[4]);

	/**
	 * isStack both selects the panel variant and widens the window from 1050 to 1350 pixels.
	 * Because the dialog is application-modal, setVisible(true) blocks, so the constructor returns
	 * only after the dialog is closed.
	 */
	public ScreenCaptureDialogAlt(boolean isStack)
	{
		super();
		try
		{
			this.instance = RefractionModel.getInstance();
			getContentPane().setLayout(new BorderLayout());
			
			this.panel = new RefractionPanel4(isStack);
			
			Tools_FontChanger.changeSizeOfFont(this.titleLabel, 2);

			// The order of the addComponent calls sets the toolbar order: apply, close, title,
			// export, save, refresh, copy. Listener registration below follows a different order,
			// which has no effect on dispatch.
			LinearLayoutWidget moveoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			moveoutWidget.addComponent(this.applyButton, 0);
			moveoutWidget.addComponent(this.closeButton, 0);
			moveoutWidget.addComponent(this.titleLabel, 10);
			moveoutWidget.addComponent(this.exportButton, 0);
			moveoutWidget.addComponent(this.saveButton, 0);
			moveoutWidget.addComponent(this.refreshButton, 0);
			moveoutWidget.addComponent(this.copyButton, 0);
			
			// Each button needs a registration here and a matching branch in actionPerformed,
			// which compares event sources by identity.
			this.applyButton.addActionListener(this);
			this.closeButton.addActionListener(this);
			this.copyButton.addActionListener(this);
			this.refreshButton.addActionListener(this);
			this.saveButton.addActionListener(this);
			this.exportButton.addActionListener(this);
			
			// Panel and toolbar are placed with table strings as constraints rather than
			// BorderLayout constants.
			getContentPane().add(this.panel, labels[10]);
			getContentPane().add(moveoutWidget, labels[2]);
			
			// The hook's result is discarded, so an override cannot stop construction by returning
			// false.
			this.isReady();

			// Modality is set before the dialog is shown, since setVisible(true) then blocks for
			// the whole time the dialog is open.
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

			// For example, isStack = true gives a 1350 x 850 window; false gives 1050 x 850. The
			// height is the same in both cases.
			if (isStack)
			{
				setSize(1350, 850);
			}
			else
			{
				setSize(1050, 850);
			}
			
			setTitle(labels[3]);
			setLocationRelativeTo(null);
			
			setVisible(true);
			
			this.requestFocus();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Hook called once the layout is built; this implementation always returns true.
	 */
	protected boolean isReady()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see com.SoldeBex.Shared.GenericObjectListener.Listener#handleGenericObjectListener(java.lang.Object, java.lang.Object)
	 */
	public void handleGenericObjectListener(Object source, Object payload)
	{
	}

	/*****************************************************************************************************
	 *																									 *
	 *											ACTIONPERFORMED											 *
	 *																									 *
	 ****************************************************************************************************/
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == this.applyButton)
			{
				// Apply runs its steps in order: refreshModel on the panel, broadcast
				// MoveoutTrendModified from this dialog with no payload, then dispose.
				this.panel.refreshModel();
				Messenger.broadcast(Messenger.Message.MoveoutTrendModified, this, null);
				this.dispose();
			}			
			else if (e.getSource() == this.saveButton)
			{
				String filename = Tools_Chooser.getSaveFileName(labels[9]);
				
				// A name under three characters is taken as no choice, and the handler returns
				// early. For example, "ab" is dropped, while "x.y" reaches the panel.
				if (filename.length() < 3)
				{
					return;
				}

				// Save passes the name to loadModel; export, below, passes its name to saveModel.
				this.panel.loadModel(filename);				
			}
			else if (e.getSource() == this.exportButton)
			{
				String filename = Tools_Chooser.getSaveFileName(labels[5]);
				
				if (filename.length() < 3)
				{
					return;
				}

				this.panel.saveModel(filename);				
			}
			else if (e.getSource() == this.closeButton)
			{
				this.dispose();
			}
			else if (e.getSource() == this.copyButton)
			{		
				this.copyImageToClipboard();
			}
			else if (e.getSource() == this.refreshButton)
			{					
				this.refresh();
			}
		}
		catch (Exception ee)
		{
			ExceptionMonitor.add(ee);
		}		
	}
	
	/**
	 * Captures whatever the screen shows inside the dialog's bounds, including any overlapping
	 * window. A failure to create the Robot, as in a headless environment, is logged.
	 */
	protected void copyImageToClipboard()
	{
		try
		{
			Rectangle bounds = this.getBounds();

			Robot robot = new Robot();
			BufferedImage image = robot.createScreenCapture(bounds);
		
			ImageTransferable imageTransferable = new ImageTransferable(image);
			
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// With this dialog as owner, the empty lostOwnership is invoked when other clipboard
			// contents replace the image.
			clipboard.setContents(imageTransferable, this);
		}
		catch (Exception x)
		{
			ExceptionMonitor.add(x);
		}
	}
	
	/**
	 * Toolbar refresh: calls ensureLoaded on the panel and logs its failure here, so
	 * actionPerformed's own catch is not reached.
	 */
	protected void refresh()
	{
		try
		{
			this.panel.ensureLoaded();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}		
	}
	
	/* (non-Javadoc)
	 * @see java.awt.datatransfer.ClipboardOwner#lostOwnership(java.awt.datatransfer.Clipboard, java.awt.datatransfer.Transferable)
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
	}		
	
	/**
	 * Clipboard payload holding one captured image; the only flavor it supports is
	 * DataFlavor.imageFlavor.
	 */
	private class ImageTransferable implements Transferable
	{
		Image image;

		public ImageTransferable(Image image)
		{
			this.image = image;
		}

		@Override
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
		{
			// Both conditions are needed: an unsupported flavor or a null image ends in
			// UnsupportedFlavorException.
			if (flavor.equals(DataFlavor.imageFlavor) && this.image != null)
			{
				return this.image;
			}
			else
			{
				throw new UnsupportedFlavorException(flavor);
			}
		}

		@Override
		public DataFlavor[] getTransferDataFlavors()
		{
			// The array is rebuilt on every call, so a caller changing it cannot alter later
			// answers.
			DataFlavor[] flavors = new DataFlavor[1];
			flavors[0] = DataFlavor.imageFlavor;
			return flavors;
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			// Matches against the single-entry list from getTransferDataFlavors, so only
			// imageFlavor returns true.
			DataFlavor[] flavors = this.getTransferDataFlavors();
			for (int i = 0; i < flavors.length; i++)
			{
				if (flavor.equals(flavors[i]))
				{
					return true;
				}
			}
			
			return false;
		}
	}

	/** Decoded string table */
	private static final String[] labels;
    /**
     * Class initialization runs this block before any field initializer reads labels. It builds 11
     * entries from two encoded blocks, XORing each character with the block key k combined with a
     * key chosen by position modulo 7.
     */
    static
    {
        /** Encoded string data. */
        String e = "";
        /** Encoded data length. */
        int L = e.length();
        /** Decoded strings. */
        String[] s = new String[11];
        // Unwritten slots stay "" instead of null.
        java.util.Arrays.fill(s, "");
        /** Decoded strings count. */
        int n = 0;
        /** Current substring position. */
        int i = -1;
        /** Current substring length. */
        int l = 13;
        /** Current key. */
        int k = 72;
        /** Generation state: -1 while reading the first block, 0 while reading the second. */
        int g = -1;
        // Here g is -1 while the first block is read and 0 for the second. The table is published
        // only after the second block runs out.
        for (;;)
        {
            /** Extract substring. */
            String b = (i + l <= e.length() ? e.substring(++i, i + l) : "");
            char c[] = b.toCharArray();
            for (int p = 0; p < c.length; p++)
            {
                int k_;
                // Position keys repeat with period seven: positions 2 and 9 share 0x6c.
                switch (p % 7)
                {
                    case 0:
                        k_ = 0xd;
                        break;
                    case 1:
                        k_ = 0x42;
                        break;
                    case 2:
                        k_ = 0x6c;
                        break;
                    case 3:
                        k_ = 0x51;
                        break;
                    case 4:
                        k_ = 0x5c;
                        break;
                    case 5:
                        k_ = 0x11;
                        break;
                    default:
                        k_ = 0x66;
                }
                // Worked example: first block, position 0 uses 72 ^ 0xd = 69; second block,
                // position 0 uses 34 ^ 0xd = 47. XOR undoes itself, so the same keys reverse the
                // step.
                c[p] = (char) (c[p] ^ (k ^ k_));
            }
            s[n++] = (new String(c)).intern();
            // i now sits just past the entry. While data remains, that character gives the next
            // entry's length.
            i += l;
            if (i < L)
            {
                // The next substring length is stored right after the current one.
                l = e.charAt(i);
                continue;
            }
            if (g == 0)
            {
                labels = s;
                break;
            }
            /** Switch to the second block. */
            e = "";
            L = e.length();
            l = 3;
            i = -1;
            k = 34;
            g = 0;
        }
    }

}
