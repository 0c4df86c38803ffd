/*
 * Shows a modal dialog that collects a primary value, an optional secondary value and an extra
 * value with its own enable box, and turns them into a QcAction run by the RefractionModel
 * instance. The constructor lays out two titled grids above Cancel and OK buttons. actionPerformed
 * keeps each optional text field enabled only while its box is checked, and closes the dialog.
 * showDialog blocks until the dialog closes. apply and submitSettings read and convert the fields
 * and start the action; nothing in the dialog calls them itself, so whoever reads accepted decides
 * whether to submit.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class PickingSettingsDialog extends JDialog implements ActionListener {
	protected JButton okButton, cancelButton;
	protected JTextField primaryValueField, secondaryValueField;
	protected JCheckBox secondaryEnabledBox, extraEnabledBox;
	protected JTextField extraValueField;
	
	/**
	 * Set only by the OK button; Cancel and closing from the window frame leave it false.
	 */
	public boolean accepted;
	
	public PickingSettingsDialog() {
		okButton = new JButton(s[12]);
		cancelButton = new JButton(s[16]);
		primaryValueField = new JTextField(s[14]);
		secondaryValueField = new JTextField("");
		secondaryEnabledBox = new JCheckBox(s[19]);
		extraEnabledBox = new JCheckBox(s[13]);
		extraValueField = new JTextField(s[21]);
		accepted = false;
		
		try {
			//- Create layout
			getContentPane().setLayout(new BorderLayout());
			LinearLayoutWidget mainLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			//- Create the heading label
			mainLayout.createLabel(s[8], 0, 0);
			//- Create a grid layout widget for primary options
			GridLayoutWidget gridLayout = mainLayout.createGridLayoutWidget(3, s[0], 0);
			//- Add widgets for primary options in grid layout widget
			gridLayout.addSimple(0, new JLabel(s[6]), primaryValueField);
			gridLayout.addSimple(1, new JLabel(""), secondaryEnabledBox);
			//- Add primary option fields to the grid layout widget
			gridLayout.addSimple(2, new JLabel(s[5]), secondaryValueField);
			// The secondary field starts disabled to match the unchecked box, and the listener
			// keeps the two in step from then on.
			secondaryEnabledBox.setSelected(false);
			secondaryEnabledBox.addActionListener(this);
			secondaryValueField.setEnabled(secondaryEnabledBox.isSelected());
			//- Create a grid layout widget for secondary options
			gridLayout = mainLayout.createGridLayoutWidget(3, s[7], 0);
			//- Add widgets for secondary options in grid layout widget
			gridLayout.addSimple(0, new JLabel(""), extraEnabledBox);
			gridLayout.addSimple(1, new JLabel(s[20]), extraValueField);
			extraEnabledBox.addActionListener(this);
			// A new JCheckBox starts unselected, so the extra field starts disabled.
			extraValueField.setEnabled(extraEnabledBox.isSelected());
			mainLayout.addStretch(10);
			//- Create horizontal sub-widget for buttons
			LinearLayoutWidget bottomLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			//- Create and add the cancel button
			cancelButton = bottomLayout.createButton(s[10], this, 0);
			//- Create and add the ok button
			okButton = bottomLayout.createButton(s[4], this, 0);
			bottomLayout.addStretch(10);
			//- Add the layouts to the content panel
			getContentPane().add(mainLayout, s[17]);
			getContentPane().add(bottomLayout, s[3]);
			//- Window properties
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(HIDE_ON_CLOSE);
			pack();
			// Widen the window by 100 pixels
			setSize(getSize().width + 100, getSize().height);
			setTitle(s[15]);
			setLocationRelativeTo(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void showDialog() {
		try {
			accepted = false;
			setVisible(true); //- Call is blocking
			requestFocus();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected boolean canConfirm() {
		return true;
	}

	// the settings accepted: the quality check runs with them
	public void apply() { submitSettings(); }

	public void submitSettings() {
		try {
			// All three values are read even when their boxes are unchecked. The enable states
			// travel separately, as extraEnabled and as the boolean under s[11], so it is up to
			// the action whether to use the values.
			double fMinVelocity = Tools_Widget.extractDouble(primaryValueField, 100, 20, 1000);
			double fNoiseMax = Tools_Widget.extractDouble(secondaryValueField, 5, 1, 50);
			// A fresh QcAction is built for each submission, so repeated calls share no parameter
			// state.
			QcAction options = new QcAction();
			options.extraEnabled = extraEnabledBox.isSelected();
			options.extraValue = Tools_Widget.extractDouble(extraValueField, 150, 50, 2000);
			options.parameters.double_put(s[2], fMinVelocity);
			options.parameters.double_put(s[9], fNoiseMax);
			options.parameters.bool_put(s[11], secondaryEnabledBox.isSelected());
			// The action is passed to the shared model. Any parsing or run failure goes to
			// ExceptionMonitor, and the caller gets no signal.
			RefractionModel.getInstance().runAction(options);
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
			// The fields are re-synced on every event, whichever component fired it, so they
			// always match their boxes.
			secondaryValueField.setEnabled(secondaryEnabledBox.isSelected());
			extraValueField.setEnabled(extraEnabledBox.isSelected());
			if (e.getSource() == secondaryEnabledBox) {
				if (secondaryEnabledBox.isSelected()) {
					// Toggling the secondary box switches the OK button between two labels.
					okButton.setText(s[1]);
				} else {
					okButton.setText(s[18]);
				}
			}
			// Both buttons dispose the dialog, which unblocks showDialog; only OK marks it
			// accepted.
			if (e.getSource() == okButton) {
				accepted = true;
				dispose();
			} else if (e.getSource() == cancelButton) {
				dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	// Decodes the string table used by this dialog
	private static final String[] s;
	static {
		// Decodes the 22-entry label table in the same way as the options dialog, with its own
		// keys, masks and segment lengths. Each segment's chars are XORed with the current key
		// combined with a mask picked by index % 7. A second data string is processed after the
		// first is used up.
		String[] strings = new String[22];
		java.util.Arrays.fill(strings, "");
		int count = 0;
		String data = "";
		int length = data.length();
		int segmentLength = 30;
		int pos = -1;
		outer:
		while (true) {
			int key = 22;
			pos++;
			String segment = (pos + segmentLength <= data.length() ? data.substring(pos, pos + segmentLength) : "");
			int stage = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int mask;
					switch (index % 7) {
					case 0: mask = 49; break; case 1: mask = 64; break;
					case 2: mask = 44; break; case 3: mask = 82; break;
					case 4: mask = 103; break; case 5: mask = 102; break;
					default: mask = 116; break; }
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
					// The second pass starts here, and the stage is set to 0 so that running out
					// of this string ends decoding.
					data = "";
					length = data.length();
					segmentLength = 22;
					pos = -1;
				}
				key = 97;
				pos++;
				segment = (pos + segmentLength <= data.length() ? data.substring(pos, pos + segmentLength) : "");
				stage = 0;
			}
		}
		s = strings;
	}
}
