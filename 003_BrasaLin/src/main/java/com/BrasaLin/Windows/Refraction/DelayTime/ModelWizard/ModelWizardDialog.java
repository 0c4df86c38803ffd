/*
 * Edits delay-time settings for one model item in a modal dialog. The title is built from the
 * item's record name and the item's string form, and a DelayTimeWizardPanel is given a new
 * DelayTimeSettings object together with the DelayModel passed in. Pressing OK has the panel save
 * its values, then sets confirmed and disposes; Cancel clears confirmed. After showDialog returns,
 * the caller checks isConfirmed and reads the settings through getContext.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ModelWizardDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	Boolean confirmed = false;
	DelayTimeWizardPanel panel;
	/**
	 * The settings object created in the constructor is shared with the panel, so values written
	 * by saveValues are the ones getContext returns.
	 */
	DelayTimeSettings context ;
	LinearLayoutWidget buttonLayout;
	LinearLayoutWidget panelLayout;
	JButton okButton;
	JButton cancelButton;
	private static final String[] strings;

	static {
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		// The second segment continues at the index returned by the first.
		int index = decodeSegment("", 2, 19, decoded, 0);
		decodeSegment("", 6, 109, decoded, index);
		strings = decoded;
	}

	// Strings are stored as length-prefixed chunks, each character XORed with the key and a 7-step pattern
	private static int decodeSegment(String data, int chunkLength, int key, String[] out, int index) {
		int pos = 0;
		while (true) {
			if (pos + chunkLength > data.length())
				return index;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ (key ^ pattern(i % 7)));
			}
			out[index++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length()) {
				return index;
			}
			chunkLength = data.charAt(pos);
			pos++;
		}
	}

	private static int pattern(int step) {
		switch (step) {
			case 0:
				return 18;
			case 1:
				return 89;
			case 2:
				return 95;
			case 3:
				return 81;
			case 4:
				return 110;
			case 5:
				return 76;
			default:
				return 91;
		}
	}

	/**
	 * ctx2 must have a record; if any step throws, the exception is logged and the dialog is left
	 * partly built.
	 */
	public ModelWizardDialog(ModelItem ctx2, DelayModel reg2) {
		try {
			getContentPane().setLayout(new java.awt.BorderLayout());
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			this.setDefaultCloseOperation(javax.swing.JDialog.HIDE_ON_CLOSE);
			setSize(800, 300);
			this.setLocationRelativeTo(null);

			ModelRecord c_mdl;
			String name;
			String s_ctx;

			c_mdl = ctx2.getRecord();
			name = c_mdl.getName();
			s_ctx = ctx2.toString();

			// The title joins fixed text with the record name and the item's string form.
			String _title = strings[2] + name + strings[1] + s_ctx;
			setTitle(_title);

			// setup the dialog parameters
			context = new DelayTimeSettings();

			// add the panels to the form
			panel = new DelayTimeWizardPanel(context, reg2);
			getContentPane().add(panel, strings[5]);

			// Buttons
			buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

			okButton = buttonLayout.createButton(strings[0], this, 3);
			cancelButton = buttonLayout.createButton(strings[3], this, 3);

			getContentPane().add(buttonLayout, strings[6]);

			// add panel layout to main dialog
			panelLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			getContentPane().add(panelLayout, strings[4]);

		} catch (Exception e) {
            ExceptionMonitor.add(e);
        }
	}

	public double getDelay() {
		try {
			return 0;

		} catch (Exception e) {
            ExceptionMonitor.add(e);
        }
		return 0;
	}

	/**
	 * Returns null if the constructor failed before context was assigned.
	 */
	public DelayTimeSettings getContext() {
		try {
			return this.context;

		} catch (Exception e) {
            ExceptionMonitor.add(e);
        }
		return null;
	}

	/**
	 * Application modality makes setVisible block until the dialog is hidden or disposed.
	 */
	public void showDialog() {
		try {
			setVisible(true);
			requestFocus();
			return;

		} catch (Exception e) {
            ExceptionMonitor.add(e);
        }
	}

	public Boolean isConfirmed() {
		return this.confirmed;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == okButton) {
				// Values are saved before confirmed is set; if saveValues throws, the dialog stays
				// open and confirmed stays false.
				this.panel.saveValues();
				confirmed = true;
				dispose();
			}

			if (e.getSource() == cancelButton) {
				this.confirmed = false;
				dispose();
			}

		} catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

	}

	// ========================== GenericObjectListener.Listener ===================

	public void handleGenericObjectListener(Object source, Object data) {
	}

}
