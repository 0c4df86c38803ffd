/*
 * Opens a 1200 by 900 application-modal dialog centred on the screen, titled with a string decoded
 * once when the class loads.
 */
package com.BrasaLin.Windows.Shear;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class ShearDialog extends JDialog implements ActionListener
{
	private static final String title;
	static 
	{
		char[] buf = "".toCharArray();
		int ikey = 32;
		
		// xor decoding with a rotating mask
		for (int j=0; j < buf.length; j++)
		{
			// Each character is xored with ikey combined with one of seven masks, chosen by the
			// character's position modulo 7.
			switch (j % 7)
			{
			case 1: buf[j] ^= (ikey^105); break;
			case 2: buf[j] ^= (ikey^105); break;
			case 3: buf[j] ^= (ikey^72); break;
			case 4: buf[j] ^= (ikey^53); break;
			case 5: buf[j] ^= (ikey^83); break;
			case 6: buf[j] ^= (ikey^117); break;
			default: buf[j] ^= (ikey^52); break;
			}
		}
		
		title = (new String(buf)).intern();
	}
	
	public ShearDialog()
	{
		try
		{
			setModalityType(JDialog.ModalityType.APPLICATION_MODAL);
			getContentPane().setLayout(new BorderLayout());
			setSize(1200, 900);
			setLocationRelativeTo(null);
			setTitle(title);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			// For a modal dialog this call blocks until the dialog is closed, so requestFocus runs
			// only after the window is disposed.
			setVisible(true);
			requestFocus();
		}
		catch (Exception ex) {ex.printStackTrace();}
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
	}
}
