/*
 * Builds a modal dialog of three check boxes, optionally preceded by a pair of mutually exclusive
 * radio buttons, and records whether the user confirmed it. The constructor lays out the
 * components using labels from the static table s. showDialog blocks until the dialog closes, and
 * actionPerformed sets accepted when the OK button fires. Callers read the public boxes, radio
 * buttons and accepted flag once showDialog returns.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class PickingOptionsDialog extends JDialog implements ActionListener {
	protected JButton okButton;
	public JCheckBox optionOneBox, optionTwoBox, optionThreeBox;
	public JRadioButton radioFirst, radioSecond;
	protected ButtonGroup radioGroup;
	
	/**
	 * True only if OK was pressed during the latest showDialog call; closing the window from its
	 * frame hides it without going through actionPerformed, so the flag stays false.
	 */
	public boolean accepted;
	
	public PickingOptionsDialog(boolean lineSettings) {
		okButton = new JButton(s[5]);
		optionOneBox = new JCheckBox(s[6]);
		optionTwoBox = new JCheckBox(s[10]);
		optionThreeBox = new JCheckBox(s[1]);
		radioFirst = new JRadioButton(s[2]);
		radioSecond = new JRadioButton(s[8]);
		radioGroup = new ButtonGroup();
		accepted = false;
		
		try {
			//- Create layout
			getContentPane().setLayout(new BorderLayout());
			// In line mode the radio pair and a spacer label are placed first, and the three check
			// boxes are replaced by new ones with other labels, so the boxes built above are never
			// shown.
			if (lineSettings) {
				LinearLayoutWidget radioLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
				radioLayout.addComponent(radioFirst, 0);
				radioLayout.addComponent(radioSecond, 0);
				radioLayout.addComponent(new JLabel(" "), 0);
				radioGroup.add(radioFirst);
				radioGroup.add(radioSecond);
				// Preselecting the first radio means the group never starts with no choice.
				radioFirst.setSelected(true);
				optionOneBox = new JCheckBox(s[4]);
				optionTwoBox = new JCheckBox(s[7]);
				optionThreeBox = new JCheckBox(s[13]);
				getContentPane().add(radioLayout, s[11]);
			}
			
			LinearLayoutWidget gridLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			gridLayout.addComponent(optionOneBox, 0);
			gridLayout.addComponent(optionTwoBox, 0);
			gridLayout.addComponent(optionThreeBox, 0);
			
			//- Create horizontal sub-widget for buttons
			LinearLayoutWidget bottomLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			// The returned button replaces the one created at the top, so the identity check in
			// actionPerformed matches the button actually on screen.
			okButton = bottomLayout.createButton(s[9], this, 0);
			bottomLayout.addStretch(10);
			
			//- Add the layout to the content panel
			getContentPane().add(gridLayout, s[12]);
			getContentPane().add(bottomLayout, s[3]);
			//- Window properties
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			// pack comes before setLocationRelativeTo so that centring uses the final size.
			pack();
			setTitle(s[0]);
			setLocationRelativeTo(null);
		} catch (Exception e) {
			// Layout failures are reported rather than thrown, so construction still returns a
			// dialog, possibly incomplete.
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog() {
		try {
			// Reset so that a confirmation from an earlier showing does not carry over when the
			// same dialog is reused.
			accepted = false;
			setVisible(true); //- Call is blocking
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	//--------------------------------------------------
	// #eventhandlers
	//--------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == okButton) {
				// dispose ends the modal wait inside setVisible, so showDialog returns with
				// accepted set.
				accepted = true;
				dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	// Decodes the string table used by this dialog
	private static final String[] s;
	static {
		// Fills s when the class loads. A length is given for the first segment, and every later
		// segment's length is read from the char just before it. Each char is XORed with the pass
		// key combined with one of seven masks chosen by index % 7, then interned into the next
		// slot. When the first data string runs out, a second pass with its own data, key and
		// starting length runs until that string is used up.
		String[] strings = new String[14];
		// Slots that the decoding loop never reaches hold empty strings, not null.
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String data = "";
		int length = data.length();
		int segmentLength = 26;
		int pos = -1;
		outer:
		while (true) {
			int key = 28;
			pos++;
			String segment = (pos + segmentLength <= data.length() ? data.substring(pos, pos + segmentLength) : "");
			int stage = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0: mask = 15; break; case 1: mask = 14; break;
					case 2: mask = 91; break; case 3: mask = 45; break;
					case 4: mask = 103; break; case 5: mask = 53; break;
					default: mask = 93; break; }
					chars[index] = (char) (chars[index] ^ (key ^ mask));
				}
				strings[count++] = new String(chars).intern();
				if (stage == 0) {
					if ((pos += segmentLength) < length) {
						segmentLength = data.charAt(pos);
					} else {
						break outer;
					}
				} else {
					if ((pos += segmentLength) < length) {
						segmentLength = data.charAt(pos);
						continue outer;
					}
					data = "";
					length = data.length();
					segmentLength = 6;
					pos = -1;
				}
				key = 78;
				pos++;
				segment = (pos + segmentLength <= data.length() ? data.substring(pos, pos + segmentLength) : "");
				stage = 0;
			}
		}
		s = strings;
	}
}
