package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DelayTimeModelPanel extends JPanel implements ItemListener, ActionListener {

	ModelRecord model;
	ModelSlot slot;
	LinearLayoutWidget layoutWidget;
	Boolean valid = false;
	JButton applyButton;
	JLabel statusLabel;
	JLabel titleLabel;
	JTextField valueField;
	JCheckBox offsetCheck;
	private static final String[] STRINGS;

	// Decodes the panel's string table.
	static {
		String[] decoded = new String[8];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0006';
		int position = -1;
		decode: while (true) {
			int key = 23;
			position++;
			String chunk = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "");
			int pass = -1;
			while (true) {
				int currentPass = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int chunkKey = key;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String text = new String(chars).intern();
						switch (currentPass) {
							case 0:
								decoded[count++] = text;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									break;
								}
								break decode;
							default:
								decoded[count++] = text;
								if ((position += chunkLength) < sourceLength) {
									chunkLength = source.charAt(position);
									continue decode;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0006';
								position = -1;
								break;
						}
						key = 96;
						position++;
						chunk = (position + chunkLength <= source.length() ? source.substring(position, position + chunkLength) : "");
						pass = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 16;
							break;
						case 1:
							mask = 123;
							break;
						case 2:
							mask = 126;
							break;
						case 3:
							mask = 35;
							break;
						case 4:
							mask = 80;
							break;
						case 5:
							mask = 29;
							break;
						default:
							mask = 79;
							break;
					}
					chars[index] = (char) (chars[index] ^ (chunkKey ^ mask));
					index++;
				}
			}
		}
		STRINGS = decoded;
	}

	public DelayTimeModelPanel(ModelRecord model, ModelSlot slot,Boolean valid) {
		try {
			Dimension panelSize = new Dimension(20, 60);

			this.model = model;
			this.slot = slot;

			setLayout(new BorderLayout());

			layoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 4, null);

			titleLabel = layoutWidget.createLabel(STRINGS[7], 0, 0);
			titleLabel.setMinimumSize(panelSize);
			titleLabel.setMaximumSize(panelSize);

			valueField = layoutWidget.createTextField("", this, 1);
			valueField.setText("");
			valueField.setMinimumSize(panelSize);
			valueField.setMaximumSize(panelSize);

			offsetCheck = layoutWidget.createCheckBox(STRINGS[4], 0, this);
			offsetCheck.setMinimumSize(panelSize);
			offsetCheck.setMaximumSize(panelSize);

			statusLabel = layoutWidget.createLabel(STRINGS[1], 0, 1);
			statusLabel.setMinimumSize(panelSize);
			statusLabel.setMaximumSize(panelSize);
			Font f = new Font(STRINGS[2], Font.BOLD, 14);
			statusLabel.setFont(f);

			setValid(false);

			applyButton = layoutWidget.createButton(STRINGS[0], this, 0);
			applyButton.setMinimumSize(panelSize);
			applyButton.setMaximumSize(panelSize);

			this.add(layoutWidget, STRINGS[5]);

			ModelNode node = model.getNode(slot);
			RowSettings settings = node.getSettings();
			loadSettings(settings);

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	Boolean contains(ArrayList<String> values, String test) {
		for (String value : values) {
			if (value.equals(test))
				return true;
		}
		return false;
	}

	@Override
	public void itemStateChanged(ItemEvent arg0) {
	}

	void setValid(Boolean valid) {
		try {
			this.valid = valid;
			if (valid) {
				statusLabel.setText(STRINGS[6]);
				statusLabel.setForeground(Color.BLUE);
			} else {
				statusLabel.setText(STRINGS[3]);
				statusLabel.setForeground(Color.RED);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public RowSettings readSettings() {
		RowSettings settings = null;

		try {
			settings = new RowSettings();

			settings.valid = valid;
			settings.value = valueField.getText();
			settings.offset = offsetCheck.isSelected();

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}

		return settings;
	}

	public void loadSettings(RowSettings settings) {
		try {
			ModelNode node = model.getNode(slot);
			valueField.setText(settings.value);
			this.setValid(node.isValid());
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	Boolean computeValues(Boolean shot,ModelNode node) {
		try {
			double value = Double.parseDouble(valueField.getText());

			Table_Abstract table;
			double[] paramValues;

			if(shot) {
				table = RefractionModel.getInstance().shotTable();
				paramValues = node.getShotValues();
			} else {
				table = RefractionModel.getInstance().receiverTable();
				paramValues = node.getReceiverValues();
			}

			boolean offset = offsetCheck.isSelected();

			int rows = table.row_count();


			if(offset) {
				ModelRecord parent = node.getRecord();
				int index = parent.getIndex();
				ArrayHelper parentRecords = parent.getRecords();
				index -= 1;

				if(index < 0) {
					return false;
				}

				ModelRecord parentRecord = parentRecords.get(index);

				if(!parentRecord.isValid()) {
					return false;
				}

				ModelNode parentNode = parentRecord.getNode(slot);

				double[] parentValues = null;

				if(shot) {
					parentValues = parentNode.getShotValues();
				} else {
					parentValues = parentNode.getReceiverValues();
				}

				if(parentValues == null) {
					return false;
				}

				for (int row = 0; row < rows; row++) {
					double parentValue = parentValues[row];
					paramValues[row] = value + parentValue;
				}
			} else {
				for (int row = 0; row < rows; row++) {
					paramValues[row] = value;
				}
			}



			return true;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}

	void commitValues() {
		try {

			// Offset values are taken from the previous record.

			ModelNode node = model.getNode(slot);


			Boolean shot = computeValues(true,node);
			Boolean rec = computeValues(false, node);


			if(shot && rec) {
				node.setValid(true);
			} else {
				node.setValid(false);
			}

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == applyButton) {
				commitValues();
				ModelNode modelNode = model.getNode(slot);
				setValid(modelNode.isValid());
				RowSettings settings = readSettings();
				model.getNode(slot).setSettings(settings);
			}

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

}
