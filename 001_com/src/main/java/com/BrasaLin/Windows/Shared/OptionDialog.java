/*
 * Builds a modal dialog that shows an optional intro message, then one titled row per OptionItem
 * (an optional label and a button), then a check box. The constructor lays everything out and
 * calls setVisible(true), which blocks on a modal dialog until it is disposed, so a caller reads
 * selectedChoice after the constructor returns. Pressing a row button runs actionPerformed. If the
 * check box is ticked, it writes false to the shared parameter tree, saves the tree and clears
 * PickNotifier.enabled. It then records the button's text and disposes the dialog. Closing the
 * window another way leaves selectedChoice empty.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.PickNotifier;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

public class OptionDialog extends JDialog implements ActionListener {
	
	// ******************* Sub Classes ********************
	
	protected class OptionRow {
		public OptionItem option;
		public LinearLayoutWidget layout;
		public JLabel label;
		public JButton button;
	}

	/**
	 * A null label means the row gets no label widget; title and buttonText are used as given.
	 */
	public static class OptionItem {
		public String title = "";
		public String buttonText = "";
		public String label = "";
	}
	
	public static class OptionCollection {
		public ArrayList<OptionItem> options;

		public OptionCollection() {
			options = new ArrayList<OptionItem>();
		}
		
		/** 
		 * 	Add option
		 * @param title - Option title
		 *  @param label - label
		 *  @param buttonText - button text
		 */
		public void addOption(String title, String label, String buttonText) {
			// Rows appear in the order options are added. A failure is reported to
			// ExceptionMonitor rather than thrown, and the option is then not added.
			try {
				OptionItem option = new OptionItem();
				option.title = title;
				option.buttonText = buttonText;
				option.label = label;
				options.add(option);				
			} catch(Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
	}
	
	// ******************* Data members ********************
	
	protected ArrayList<OptionRow> rows = new ArrayList<OptionRow>();
	/**
	 * Its state is read only when a row button is pressed, so ticking it and then closing the
	 * window saves nothing.
	 */
	protected JCheckBox doNotShowAgain = new JCheckBox(texts[2]);
	/**
	 * Empty until a row button is pressed, then that button's text; two options with the same
	 * button text cannot be told apart here.
	 */
	public String selectedChoice = "";
	
	// ******************* Constructor ********************
	
	/** Constructor
	 * 
	 */
	public OptionDialog(String introMessage, Frame parent, String defaultTitle, OptionCollection options) {
		// The third argument makes the dialog modal, which is why setVisible below blocks the
		// caller.
		super(parent, defaultTitle, true);

		try {
			// Set up layout
			getContentPane().setLayout(new BorderLayout());

			// Set up layout
			LinearLayoutWidget layout = LinearLayoutWidget.vert(5, null);

			// Show message
			if (introMessage != null) {
				// Only a non-null message gets a label, which has a raised bevel border to set it
				// off from the rows.
				JLabel messageLabel = layout.createLabel(introMessage, 0, 0);
				messageLabel.setBorder(BorderFactory.createRaisedBevelBorder());
			}
			
			Color back = new Color(255, 255, 255);

			// Set up dialog
			for (int oo=0; oo<options.options.size(); ++oo) {
				OptionRow row = new OptionRow();
				row.option = options.options.get(oo);
				// Each option gets its own vertical sub-layout, titled with the option's title,
				// that holds its label and button.
				row.layout = layout.createVertical(3, row.option.title, 0);
				if (row.option.label != null)
					row.label = row.layout.createLabel(row.option.label, 0, 0);
				// This dialog is the listener for every row button, so each press comes to
				// actionPerformed.
				row.button = row.layout.createButton(row.option.buttonText, this, 0);
				rows.add(row);
			}			
			// The check box is placed after all option rows.
			layout.addComponent(doNotShowAgain, 0);
			getContentPane().add(layout, texts[1]);

			// Finish dialog
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			pack();// Required for accurate size
			// Widens the packed size by 50 pixels; this relies on pack() having just run.
			setSize(getSize().width + 50, getSize().height);
			// A null argument centres the dialog on the screen rather than over parent.
			setLocationRelativeTo(null);
			// Blocks here until dispose() runs in actionPerformed or the window is closed.
			setVisible(true);
			requestFocus();
			
		} catch(Exception ex) {
			// If building fails, the error is only reported; the dialog may never show, and
			// selectedChoice stays empty.
			ExceptionMonitor.add(ex);
		}
	}

	// ******************* Methods ********************
	
	/** Respond to action taken
	 * 
	 */
	@Override
	public void actionPerformed(ActionEvent ae) {
		
		try {
			if (doNotShowAgain.isSelected()) {
				// Stores false under the key in texts[0] and then saves the tree at once, so the
				// setting lasts beyond this session.
				SharedApplicationData.singleton().getParameterTree().bool_put(texts[0], false);
				SharedApplicationData.singleton().saveParameterTree();
				PickNotifier.getInstance();
				// Clearing this static flag affects every user of PickNotifier, not just this
				// dialog.
				PickNotifier.enabled = false;
			}

			// Every row is checked; only the row whose button fired the event sets selectedChoice.
			for (OptionRow row : rows) {
				if (ae.getSource() == row.button) {
					selectedChoice = row.button.getText();
				}
			}

			// Runs for any button press, which ends the modal block in the constructor.
			dispose();
			
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] texts;
	// Decodes the encoded string table
	static {
		String[] temp = new String[3];
		java.util.Arrays.fill(temp, "");
		int count = 0;
		String text = "";
		int size2 = text.length();
		char xor = 15;
		char[] textChars;
		String result;
		int i = -1;
		while (true) {
			i++;
			// Each pass decodes a segment of xor characters at i; the character after the segment
			// sets the next length.
			textChars = (i + xor <= text.length() ? text.substring(i, i + xor) : "").toCharArray();
			for (int j = 0; j < textChars.length; j++) {
				switch (j % 7) {
				case 0:
					textChars[j] ^= 114 ^ 8;
					break;
				case 1:
					textChars[j] ^= 114 ^ 114;
					break;
				case 2:
					textChars[j] ^= 114 ^ 60;
					break;
				case 3:
					textChars[j] ^= 114 ^ 16;
					break;
				case 4:
					textChars[j] ^= 114 ^ 23;
					break;
				case 5:
					textChars[j] ^= 114 ^ 123;
					break;
				default:
					textChars[j] ^= 114 ^ 21;
				}
			}
			result = new String(textChars).intern();
			temp[count++] = result;
			if ((i += xor) < size2) {
				xor = text.charAt(i);
			} else {
				texts = temp;
				break;
			}
		}
	}
	private static Exception passThrough(Exception cause) {
		return cause;
	}
}
