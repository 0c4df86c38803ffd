/*
 * Defines a named set of models in a modal dialog that holds a table of three starting rows, one
 * each of the Free, Refracting and Base types, plus a name field. The table model wraps the same
 * ArrayHelper registry that validation and saving use, so cell edits change those records
 * directly. Pressing OK runs validateName, then validateRows, then applyDefaultValue with the
 * value of getDelay, then save under the typed name, and only after that sets confirmed and
 * disposes. The caller builds the dialog, calls showDialog, which blocks while the modal dialog is
 * open, and then reads isConfirmed and getModelName.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.BrasaLin.CheckBoxCellEditor;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

public class ModelSetupDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {

	JTable modelTable;
	ArrayHelper registry;
	ModelTableModel tableModel;
	JButton okButton;
	JButton cancelButton;
	JTextField nameField;
	LinearLayoutWidget nameLayout;
	LinearLayoutWidget buttonLayout;
	/**
	 * Stays false unless OK passes every check and the save succeeds; Cancel and closing from the
	 * title bar both leave it false.
	 */
	Boolean confirmed = false;
	private static final String[] strings;

	static {
		String[] decoded = new String[15];
		java.util.Arrays.fill(decoded, "");
		// The second segment starts at the index returned by the first, so both fill one array in
		// sequence.
		int index = decodeSegment("", 20, 97, decoded, 0);
		decodeSegment("", 46, 89, decoded, index);
		strings = decoded;
	}

	// Strings are stored as length-prefixed chunks, each character XORed with the key and a 7-step pattern
	private static int decodeSegment(String data, int chunkLength, int key, String[] out, int index) {
		int pos = 0;
		while (true) {
			if (pos + chunkLength > data.length()) return index;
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
				return 105;
			case 1:
				return 19;
			case 2:
				return 48;
			case 3:
				return 100;
			case 4:
				return 16;
			case 5:
				return 70;
			default:
				return 60;
		}
	}

	public ModelSetupDialog() {
		try {
			getContentPane().setLayout(new java.awt.BorderLayout());
			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			// Closing from the title bar only hides the dialog, so confirmed keeps its value and
			// showDialog returns.
			this.setDefaultCloseOperation(javax.swing.JDialog.HIDE_ON_CLOSE);
			setSize(850, 600);
			this.setLocationRelativeTo(null);
			int count;
			setTitle(strings[8]);

			// Each record gets a reference back to the registry that holds it.
			registry = ArrayHelper.create();
			registry.addModel(new ModelRecord(ModelType.Free, registry));
			registry.addModel(new ModelRecord(ModelType.Refracting, registry));
			registry.addModel(new ModelRecord(ModelType.Base, registry));

			tableModel = new ModelTableModel(registry);
			modelTable = new JTable(tableModel);

			// create a drop down box for the model type
			TableColumn typeColumn = modelTable.getColumnModel().getColumn(1);
			// The editor for column 1 offers every ModelType value in declaration order.
			JComboBox<ModelType> typeBox = new JComboBox<ModelType>();
			ModelType[] types = ModelType.values();

			for (count = 0; count < types.length; count++) {
				typeBox.addItem(types[count]);
			}

			typeColumn.setCellEditor(new DefaultCellEditor(typeBox));

			// add a check box for the "use" flag
			modelTable.getColumn(ModelTableModel.USE_COLUMN).setCellRenderer(new ActiveCellRenderer());
			// The "use" column gets its own renderer and a checkbox editor, so its cells are shown
			// and edited as checkboxes.
			modelTable.getColumn(ModelTableModel.USE_COLUMN).setCellEditor(new CheckBoxCellEditor(new JCheckBox()));

			// setup the columns
			modelTable.getColumnModel().getColumn(0).setPreferredWidth(30);
			modelTable.getColumnModel().getColumn(1).setPreferredWidth(20);
			modelTable.getColumnModel().getColumn(2).setPreferredWidth(20);
			modelTable.getColumnModel().getColumn(3).setPreferredWidth(20);
			modelTable.getColumnModel().getColumn(4).setPreferredWidth(20);
			modelTable.getColumnModel().getColumn(5).setPreferredWidth(20);
			modelTable.getColumnModel().getColumn(6).setPreferredWidth(200);

			JScrollPane scrollPane = new JScrollPane(modelTable);
			getContentPane().add(scrollPane, strings[2]);

			// create the button layout
			buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			okButton = buttonLayout.createButton(strings[14], this, 3);
			cancelButton = buttonLayout.createButton(strings[9], this, 3);

			// create the name layout
			nameLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			nameLayout.createLabel(strings[12], 0, 3);
			// The name field is created with this dialog as its listener;
			// handleGenericObjectListener does nothing with its events.
			nameField = nameLayout.createTextField(strings[6], this, 3);

			// add the layouts to the form
			getContentPane().add(buttonLayout, strings[1]);
			getContentPane().add(nameLayout, strings[3]);
			return;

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

	/**
	 * Runs the checks in a fixed order and stops at the first failure, showing that check's
	 * message. For example, "ab" fails the length check, and "7ab" passes the length check but is
	 * rejected by startsWithNumber if it first passes the alphanumeric test.
	 */
	Boolean validateName() {
		try {
			String s;
			s = nameField.getText();

			if (s == null) {
				JOptionPane.showMessageDialog(null, strings[13], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (s.length() < 3) {
				JOptionPane.showMessageDialog(null, strings[11], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (!Tools_Strings.isAlphaNumeric(s, true, false)) {
				JOptionPane.showMessageDialog(null, strings[7], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if (Tools_Strings.startsWithNumber(s)) {
				JOptionPane.showMessageDialog(null, strings[4], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			// This duplicate-name check runs last, after the text has passed every format check.
			if (ArrayHelper.nameExists(s)) {
				JOptionPane.showMessageDialog(null, strings[0], "", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			return true;

		} catch (Exception e) {
            ExceptionMonitor.add(e);
        }
		return false;
	}

	/**
	 * Returns the field text as it stands, so it is a checked name only after OK has succeeded.
	 */
	public String getModelName() {
		return nameField.getText();
	}

	/**
	 * Checks every row rather than stopping at the first failure. error_count is overwritten each
	 * time, so the message names the last invalid row; for example, with rows 0 and 2 invalid,
	 * error_count ends at 2 and the message shows "3".
	 */
	Boolean validateRows() {
		try {
			ModelRecord mdl;
			int count;
			int max = registry.size();

			Boolean valid = true;
			Boolean status;
			int error_count = -1;

			for (count = 0; count < max; count++) {
				mdl = registry.get(count);

				status = mdl.isValid();

				if (status)
					continue;

				valid = false;
				error_count = count;
			}

			if (!valid) {
				int i_row = error_count + 1;
				String srow = Integer.toString(i_row);

				JOptionPane.showMessageDialog(null, strings[5] + srow, "", JOptionPane.ERROR_MESSAGE);
				return false;
			}

			return true;

		} catch (Exception e) {
            ExceptionMonitor.add(e);
        }

		// An exception counts as failure, so OK then stops without saving.
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == okButton) {
				// The name is read before validation; validateName reads the same field text.
				String s_name = nameField.getText();

				// validate the name
				if (!validateName()) {
                    return;
                }

				if (!validateRows()) {
                    return;
                }

				// This inner handler shows the exception's message and keeps the dialog open,
				// instead of just logging it like the outer handler.
				try {
					double value = getDelay();
					registry.applyDefaultValue(value);

				} catch (Exception e1) {
					String me = e1.getMessage();
					JOptionPane.showMessageDialog(null, strings[10] + me, "", JOptionPane.ERROR_MESSAGE);
					return;
				}

				// If save throws, the outer handler logs it, confirmed stays false and the dialog
				// stays open.
				registry.save(s_name, false);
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
