/*
 * Shows a RefractionPanel2 inside an application-modal dialog and closes the dialog when the panel
 * reports, through its callback, that it was cancelled or finished. The dialog passes itself to
 * the panel as that callback. Because the dialog is modal, the constructor's setVisible call
 * blocks until one of those callbacks disposes it.
 */
package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class SelectionPanelDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, RefractionPanel2.Callback {

    protected RefractionPanel2 panel;    
    protected int resultCode = 0;
    

    
	public SelectionPanelDialog (boolean requireDimInput, boolean blockUserRebin) {
		super();
		
		try {
			// The panel gets this dialog as its callback, so onCancel and onRebinned are called
			// back here.
			this.panel = new RefractionPanel2(requireDimInput, this, blockUserRebin);
			
			this.getContentPane().setLayout(new BorderLayout());		    
		    this.getContentPane().add(this.panel, strings[1]);
			this.setModalityType(ModalityType.APPLICATION_MODAL);		    
		    this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	        this.setSize(650, 750);	        
	        this.setTitle(strings[2]);
	        // Modality, size and title must all be set before the setVisible below, which blocks
	        // this constructor until the dialog is disposed.
	        this.setLocationRelativeTo(null);

	        // Make visible
	        this.setVisible(true);
		    this.requestFocus();
		} catch (Exception e) {
			// Construction failures are reported to ExceptionMonitor, not thrown, so the caller
			// still gets an instance, possibly one that was never shown.
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void handleGenericObjectListener(Object messageObject,
			Object contentObject) {

	}


	@Override
	public void actionPerformed(ActionEvent e) {

	}

	// RebinListener
	@Override
	public void onCancel(RefractionPanel2 panel) {
		try {
			this.dispose();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void onRebinned(RefractionPanel2 panel) {
		try {
			// The first table entry is printed to standard output before the dialog closes.
			System.out.println(strings[0]);
			this.dispose();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	
	/**
	 * Filled once by the static initializer; entry 1 is the panel's layout position and entry 2 is
	 * the title.
	 */
	final static private String[] strings;

	// Decodes the dialog's string table
	static {
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char segmentLength = '\n';
		int position = -1;
		// Each encoded segment follows a char holding its length. The loop ends when the next
		// segment would run past the source, and any slots left unfilled keep the value set by
		// fill.
		while (true) {
			position++;
			if (position + segmentLength > source.length()) { strings = decoded; break; }
			char[] chars = source.substring(position, position + segmentLength).toCharArray();
			int charCount = chars.length;
			for (int index = 0; index < charCount; index++) {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 106;
						break;
					case 1:
						mask = 80;
						break;
					case 2:
						mask = 23;
						break;
					case 3:
						mask = 52;
						break;
					case 4:
						mask = 24;
						break;
					case 5:
						mask = 44;
						break;
					default:
						mask = 74;
						break;
				}
				// The key is 8 XOR a mask picked by index modulo 7, so the masks repeat every
				// seven characters.
				chars[index] = (char) (chars[index] ^ (8 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += segmentLength) < sourceLength) {
				segmentLength = source.charAt(position);
				continue;
			}
			strings = decoded;
			break;
		}
	}
}
