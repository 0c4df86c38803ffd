/*
 * Shows a chart panel in an application-modal dialog with a row of buttons: apply, close, export,
 * save, reset and copy to clipboard. The constructor builds the whole window and shows it, and all
 * button clicks go through one actionPerformed that dispatches on the source button. Apply pushes
 * the panel's edits and broadcasts a moveout-trend change before closing. Copy takes a screen
 * capture of the dialog and puts it on the system clipboard through the inner ImageTransferable.
 * Every handler routes exceptions to ExceptionMonitor instead of letting them reach Swing.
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

public class ChartExportDialog extends JDialog implements ActionListener, 
															GenericObjectListener.Listener, 
															ClipboardOwner
{
	protected RefractionModel owner ;
	protected ChartPanel chartPanel ;

	protected JLabel statusLabel = new JLabel("", JLabel.CENTER) ;
	protected JButton applyButton ;
	protected JButton closeButton ;
	protected JButton copyButton ;
	protected JButton resetButton ;
	protected JButton saveFileButton ;
	protected JButton exportFileButton ;

	/**
	 * Button captions, layout constraints, chooser prompts and the title are read from this array
	 * by index, so the order of its 11 entries matters.
	 */
	private static final String[] TEXTS ;

	// decodes the text table used by this dialog
	static
	{
		// Entries that the loop never fills stay as empty strings rather than null.
		String[] decoded = new String[11];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Length of the first chunk; after that, the char that follows each chunk gives the next
		// chunk's length.
		char chunkLength = '\r';
		int position = -1;
		int seed = 111;
		int stage = -1;
		while (true)
		{
			position++;
			// The loop ends when the next chunk would run past the end of the current data.
			if (position + chunkLength > data.length()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int key;
				switch (index % 7)
				{
				case 0:
					key = 2;
					break;
				case 1:
					key = 20;
					break;
				case 2:
					key = 112;
					break;
				case 3:
					key = 59;
					break;
				case 4:
					key = 44;
					break;
				case 5:
					key = 74;
					break;
				default:
					key = 87;
					break;
				}
				// Each char is XORed with the stage seed combined with one of seven keys, picked
				// by the char's position modulo 7.
				chars[index] = (char) (chars[index] ^ (seed ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			// A second stage starts over on new data with a new seed and first chunk length, and
			// filling continues at the same count; the loop ends after that stage.
			if (stage == 0)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\u0014';
			position = -1;
			seed = 115;
			stage = 0;
		}
		TEXTS = decoded;
	}
	
	/**
	 * Because the dialog is modal, setVisible(true) blocks, so the constructor returns only after
	 * the dialog is closed. If an exception occurs, it is logged and the dialog may be left partly
	 * built.
	 */
	public ChartExportDialog()
	{		
		String strings [] = TEXTS;
		applyButton = new JButton(strings[8]);
		closeButton = new JButton(strings[4]);
		copyButton = new JButton(strings[0]);
		resetButton = new JButton(strings[6]);
		saveFileButton = new JButton(strings[1]);
		exportFileButton = new JButton(strings[2]);
		try
		{			
			owner = RefractionModel.getInstance();
			getContentPane().setLayout(new BorderLayout());
			
			chartPanel = new ChartPanel() ;				
			Tools_FontChanger.changeSizeOfFont(statusLabel, 2) ;
			LinearLayoutWidget buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null) ;
			buttonPanel.addComponent(applyButton, 0) ;
			buttonPanel.addComponent(closeButton, 0) ;

			buttonPanel.addComponent(statusLabel, 10) ;
			buttonPanel.addComponent(exportFileButton, 0) ;
			buttonPanel.addComponent(saveFileButton, 0) ;
			buttonPanel.addComponent(resetButton, 0) ;
			buttonPanel.addComponent(copyButton, 0) ;
			
			applyButton.addActionListener(this);
			closeButton.addActionListener(this);
			copyButton.addActionListener(this);		
			resetButton.addActionListener(this);	
			saveFileButton.addActionListener(this);
			exportFileButton.addActionListener(this);
			
			// Constraints taken from the text table place the chart and the button row in the
			// BorderLayout.
			getContentPane().add(chartPanel, strings[10]) ;
			getContentPane().add(buttonPanel, strings[5]) ;

			canClose() ;
		
			setModalityType(ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
			setSize(1050, 850);
			setTitle(strings[9]);
			setLocationRelativeTo(null);
			setVisible(true);	
			requestFocus() ;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Always returns true, and the constructor ignores the result.
	 */
	protected boolean canClose()
	{
		return true ;	
	}
	
	public void handleGenericObjectListener(Object source, Object data)
	{
	}
	
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			// Buttons are matched by reference, so each branch only runs for the exact button
			// instance created in the constructor.
			if (event.getSource() == applyButton)
			{
				chartPanel.apply();	
				// The broadcast comes after apply so that listeners see the applied state, and the
				// dialog is disposed only after that.
				Messenger.broadcast(Messenger.Message.MoveoutTrendModified, this, null);
				dispose() ;
			}
			else if (event.getSource() == saveFileButton)
			{
				String strings [] = TEXTS;
				String name = Tools_Chooser.getSaveFileName(strings[7]);
				// Names shorter than three characters, an empty one for example, return without
				// writing anything.
				if (name.length() < 3)
					return ;
				
				chartPanel.saveToFile(name) ;
			}
			else if (event.getSource() == exportFileButton)
			{
				String strings [] = TEXTS;
				String name = Tools_Chooser.getSaveFileName(strings[3]);
				if (name.length() < 3)
					return ;

				chartPanel.exportToFile(name) ;
			}
			else if (event.getSource() == closeButton)
			{
				dispose();
			}
			else if (event.getSource() == copyButton)
			{
				copyChartToClipboard();
			}
			else if (event.getSource() == resetButton)
			{
				refreshChart();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
		
	/**
	 * Takes the image from the screen rather than by painting the panel. The capture holds
	 * whatever is visible inside the dialog's bounds, including its frame and buttons.
	 */
	protected void copyChartToClipboard()
	{
		try 
		{
			Rectangle rect = this.getBounds();
			Robot robot = new Robot();
			BufferedImage bufferedImage = robot.createScreenCapture(rect);
			ImageTransferable imageTransferable = new ImageTransferable(bufferedImage);
			Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
			// The dialog registers itself as clipboard owner, and its lostOwnership does nothing.
			clipboard.setContents(imageTransferable, this);
		} 
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Any failure in the panel's reset is logged here and does not reach actionPerformed.
	 */
	protected void refreshChart()
	{
		try 
		{
			chartPanel.reset();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{	
	}

    /**
     * Provides a single image flavor for the clipboard.
     */
    private class ImageTransferable implements Transferable 
	{
        Image image;
        public ImageTransferable (Image image) 
        {
            this.image = image;
        }
        public Object getTransferData(DataFlavor flavor)
                                 throws UnsupportedFlavorException, IOException {
            // Asking for any other flavor, or having a null image, throws
            // UnsupportedFlavorException.
            if (flavor.equals(DataFlavor.imageFlavor) && image != null) 
                return image;
            else 
                throw new UnsupportedFlavorException(flavor);
        }
        public DataFlavor[] getTransferDataFlavors() 
        {
            DataFlavor[] flavors = new DataFlavor[1];
            flavors[0] = DataFlavor.imageFlavor;
            return flavors;
        }
        /**
         * Checks the flavor against the same one-element list that getTransferDataFlavors returns.
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) 
        {
            DataFlavor[] flavors = getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++)
                if (flavor.equals(flavors[i]))
                    return true;
            return false;
        }
    }	 

}
