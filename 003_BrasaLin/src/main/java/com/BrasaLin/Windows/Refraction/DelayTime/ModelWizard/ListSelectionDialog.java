/*
 * Shows a modal list of the names returned by ArrayHelper.listModelNames and hands the user's pick
 * back through the lastValue field of SharedApplicationData. The constructor builds the dialog and
 * makes it visible, and because the dialog is modal that call blocks until the dialog is disposed.
 * Clicking a row stores that name and closes the dialog, while pressing the button stores null.
 * Closing from the title bar leaves lastValue unchanged, so the caller reads lastValue once the
 * constructor returns.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ListSelectionDialog extends JDialog implements ActionListener, ListSelectionListener {

	private static final String[] strings;

	static {
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		// Only one segment is decoded here, so the returned next-free index is not needed.
		decodeSegment("", 6, 68, decoded, 0);
		strings = decoded;
	}

	// Strings are stored as length-prefixed chunks, each character XORed with the key and a 7-step pattern
	private static int decodeSegment(String data, int chunkLength, int key, String[] out, int index) {
		int pos = 0;
		while (true) {
			// A trailing piece shorter than the current chunk length is dropped, and its slot
			// keeps the empty string written by Arrays.fill.
			if (pos + chunkLength > data.length()) return index;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				// The mask repeats every 7 characters; for example, at position 0 the mask is 68 ^
				// 6 = 66.
				chars[i] = (char) (chars[i] ^ (key ^ pattern(i % 7)));
			}
			out[index++] = new String(chars).intern();
			pos += chunkLength;
			if (pos >= data.length()) {
				return index;
			}
			// The character after each chunk is read as a number, the length of the next chunk,
			// rather than as text.
			chunkLength = data.charAt(pos);
			pos++;
		}
	}

	private static int pattern(int step) {
		switch (step) {
			case 0:
				return 6;
			case 1:
				return 35;
			case 2:
				return 9;
			case 3:
				return 41;
			case 4:
				return 9;
			case 5:
				return 29;
			default:
				return 16;
		}
	}

	protected LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);

	protected JButton okButton = new JButton(strings[2]);
	protected JList list = new JList();
	/**
	 * valueChanged looks up names by list index, so this list and the data given to the JList must
	 * stay in the same order.
	 */
	protected ArrayList<String> items = new ArrayList<String>();

	public ListSelectionDialog(Frame parent, String title) {
		super(parent, title, true);

		try {
			getContentPane().setLayout(new java.awt.BorderLayout());
			getContentPane().add(new JScrollPane(list), strings[0]);
			list.addListSelectionListener(this);
			// Single selection makes getSelectedIndex the one chosen row.
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			items = ArrayHelper.listModelNames();
			list.setListData(items.toArray());

			buttonLayout.addStretch(12);
			buttonLayout.addComponent(okButton, 0);
			buttonLayout.addStretch(12);
			okButton.addActionListener(this);

			getContentPane().add(buttonLayout, strings[1]);

			setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
			setSize(300, 380);
			this.setLocationRelativeTo(null);
			setVisible(true);

		} catch (Exception e) {
            ExceptionMonitor.add(e);
        }
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		try {
			int index = list.getSelectedIndex();

			// The index is -1 when the selection is cleared, and that case leaves lastValue
			// untouched.
			if (index < 0) {
				return;
			}

			SharedApplicationData.singleton().lastValue = items.get(index);
			dispose();

		} catch (Exception e1) {
            ExceptionMonitor.add(e1);
        }

	}

	@Override
	public void actionPerformed(ActionEvent a) {
		try {
			if (a.getSource() != okButton) {
				return;
			}

			// Pressing the button means "no choice", so null is stored rather than the current
			// selection.
			SharedApplicationData.singleton().lastValue = null;

			dispose();
			return;

		} catch (Exception e) {
            ExceptionMonitor.add(e);
        }

	}
}
