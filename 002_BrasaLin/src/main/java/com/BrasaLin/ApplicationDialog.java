/*
 * Builds an application-modal Swing dialog of 1200 by 900 pixels with a BorderLayout content pane,
 * centred on screen and titled from a static string table. It is shown during construction, and
 * any setup exception is printed rather than thrown.
 */
package com.BrasaLin;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class ApplicationDialog extends JDialog implements ActionListener {

  private static final String title;

	public ApplicationDialog() {
		try {
		this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		this.getContentPane().setLayout(new BorderLayout());
		this.setSize(1200, 900);
		this.setLocationRelativeTo(null); // Centers the dialog on the screen
		this.setTitle(title);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	 	// For an application-modal dialog, setVisible(true) blocks the calling thread until the
	 	// dialog is hidden or disposed, so the constructor returns only after that.
	 	this.setVisible(true);
	 	this.requestFocus();
		} 
		catch (Exception e)	{
			e.printStackTrace();
		}
	}

  @Override
  public void actionPerformed(ActionEvent e) {
  }

  // XOR-decoded title
  static {
    char[] chars = "".toCharArray();
    for (int pos = 0; pos < chars.length; pos++) {
      int key;
      switch (pos % 5) {
      case 0:
        key = 106;
        break;
      case 1:
        key = 22;
        break;
      case 2:
        key = 49;
        break;
      case 3:
        key = 6;
        break;
      default:
        key = 81;
        break;
      }
      chars[pos] = (char) (chars[pos] ^ key);
    }
    title = new String(chars).intern();
  }}
