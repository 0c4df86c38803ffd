/*
 * Presents a modal picker that lists every slot of every record from an ArrayHelper, followed by
 * the helper's keywords, in one combo box, and copies the chosen entry's value into an editable
 * text field. loadModel fills the combo and the parallel items list together, and itemStateChanged
 * then calls getSelectedValue, which maps the combo index back to a node reference or keyword
 * text. OK and Cancel set the confirmed flag and dispose the dialog, after which callers read
 * isConfirmed, getInputText or getSelectedValue. Exceptions throughout are logged to
 * ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class ModelPickDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ItemListener {

	ArrayHelper provider;

	LinearLayoutWidget buttonPanel;

	LinearLayoutWidget inputPanel;

	JLabel comboLabel;

	public JComboBox<String> itemCombo = new JComboBox<String>();

	JLabel textLabel;

	JTextField textField;

	JButton okButton;

	JButton cancelButton;

	/**
	 * Stays false unless OK is pressed; closing the window only hides the dialog and leaves the
	 * flag unchanged.
	 */
	boolean confirmed = false;

	/**
	 * True while loadModel rebuilds the combo, so itemStateChanged ignores the events fired while
	 * the combo entries and items are out of step.
	 */
	boolean updatingItems = false;

	/**
	 * Parallel to the first items.size() combo entries: combo index i below that size stands for
	 * items.get(i), and higher indexes are keywords.
	 */
	ArrayList<ModelNode> items = new ArrayList<ModelNode>();

	public ModelPickDialog(ArrayHelper modelList) {
		super();

		try {
			this.getContentPane().setLayout(new BorderLayout());

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

			this.setSize(800, 600);

			this.setLocationRelativeTo(null);

			this.setTitle(texts[6]);

			inputPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);

			comboLabel = inputPanel.createLabel(texts[0], 0, 0);

			inputPanel.addComponent(itemCombo, 0);

			itemCombo.addItemListener(this);

			textLabel = inputPanel.createLabel(texts[4], 0, 0);

			textField = inputPanel.createTextField("", this, 2);

			buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);

			okButton = buttonPanel.createButton(texts[7], this, 3);

			cancelButton = buttonPanel.createButton(texts[3], this, 3);

			// Entries of texts serve as the BorderLayout constraints that place the button row and
			// the input row.
			this.getContentPane().add(buttonPanel, texts[5]);

			this.getContentPane().add(inputPanel, texts[2]);

			// Loading runs last so the combo listener and the text field already exist when the
			// initial selection fires.
			this.loadModel(modelList);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public String getInputText() {
		return textField.getText();
	}

	public void loadModel(ArrayHelper modelList) {

		try {
			updatingItems = true;

			this.provider = modelList;

			items.clear();

			this.itemCombo.removeAllItems();

			int recordCount = this.provider.size();

			for (int index1 = 0; index1 < recordCount; index1++) {

				ModelRecord currentRecord = this.provider.get(index1);

				ModelSlot[] slotConstants;

				slotConstants = currentRecord.getSlots();

				int slotCount = slotConstants.length;

				for (int index2 = 0; index2 < slotCount; index2++) {

					ModelSlot currentSlot = slotConstants[index2];

					ModelNode currentNode = currentRecord.getNode(currentSlot);

					String aName = currentRecord.getName();

					String bName = currentSlot.toString();

					// The label joins the record name and the slot text with a separator taken
					// from texts.
					String cName = aName + texts[1] + bName;

					this.itemCombo.addItem(cName);

					items.add(currentNode);

				}

			}

			// Keywords are appended after all slots, which is why getSelectedValue treats any
			// index at or past items.size() as a keyword.
			ArrayList<String> valueList = this.provider.getKeywords();

			for (int index1 = 0; index1 < valueList.size(); index1++) {

				String currentValue = valueList.get(index1);

				this.itemCombo.addItem(currentValue);

			}

			// Cleared before the selection calls below so that their change events are handled.
			updatingItems = false;

			// Moving to index 1 and back to 0 forces a selection change even when addItem already
			// selected index 0, so itemStateChanged fills the text field for the first entry.
			this.itemCombo.setSelectedIndex(1);
			this.itemCombo.setSelectedIndex(0);

		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	public void showDialog() {
		try {
			// Because the dialog is application-modal, this call blocks until OK or Cancel
			// disposes the dialog or the user closes it.
			this.setVisible(true);

			this.requestFocus();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public Boolean isConfirmed() {
		return confirmed;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == this.okButton) {
				confirmed = true;

				dispose();
			}

			if (e.getSource() == this.cancelButton) {

				confirmed = false;

				dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public String getSelectedValue() {
		try {
			// Null only when the constructor failed before loadModel assigned the provider.
			if (provider == null) {

				return "";
			}

			String selectedValue = "";

			// Example: two records with three slots each plus two keywords give eight entries, so
			// index 4 resolves items.get(4) through the provider and index 6 returns the first
			// keyword's text.
			int selectedIndex = itemCombo.getSelectedIndex();

			if (selectedIndex < 0) {

				return "";
			}

			// entries after the model slots are plain keywords
			Boolean isKeyword = selectedIndex >= this.items.size();

			if (isKeyword) {
				selectedValue = itemCombo.getItemAt(selectedIndex).toString();

				return selectedValue;
			}

			ModelNode node = this.items.get(selectedIndex);

			ModelRecord record = node.getRecord();

			// A slot entry resolves to the provider's reference for its record id and node name,
			// not to the label shown in the combo.
			selectedValue = provider.getReference(record.getId(), node.getName());

			return selectedValue;

		} catch (Exception e) {
			ExceptionMonitor.add(e);

			return "";
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object args) {
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if (e.getSource() != this.itemCombo) {
				return;
			}

			if (updatingItems) {
				return;
			}

			// Selecting an entry replaces whatever the user typed into the field.
			String selectedValue = getSelectedValue();

			this.textField.setText(selectedValue);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Assigned once, by the static block below; its entries supply the title, labels, button
	 * captions, separator and layout constraints.
	 */
	private static final String[] texts;

	// Decodes the dialog's text table.
	static {
		String[] decoded = new String[8];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\t';
		int position = -1;
		outer: while (true) {
			int seed = 81;
			position++;
			String chunk = (position + chunkLength <= encoded.length() ? encoded.substring(position, position + chunkLength) : "");
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int key;
					switch (index % 7) {
					case 0:
						key = 53;
						break;
					case 1:
						key = 95;
						break;
					case 2:
						key = 83;
						break;
					case 3:
						key = 43;
						break;
					case 4:
						key = 70;
						break;
					case 5:
						key = 83;
						break;
					default:
						key = 40;
						break;
					}
					chars[index] = (char) (chars[index] ^ (seed ^ key));
				}
				decoded[count++] = new String(chars).intern();
				position += chunkLength;
				if (stage == 0) {
					if (position < length) {
						chunkLength = encoded.charAt(position);
					} else {
						texts = decoded;
						break outer;
					}
				} else {
					if (position < length) {
						chunkLength = encoded.charAt(position);
						continue outer;
					}
					encoded = "";
					length = "".length();
					chunkLength = '\u0017';
					position = -1;
				}
				seed = 48;
				position++;
				chunk = (position + chunkLength <= encoded.length() ? encoded.substring(position, position + chunkLength) : "");
				stage = 0;
			}
		}
	}
}
