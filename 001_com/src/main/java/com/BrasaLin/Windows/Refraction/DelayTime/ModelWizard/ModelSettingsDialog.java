package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ModelSettingsDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ItemListener {

	ModelRecord model;

	LinearLayoutWidget comboPanel;

	LinearLayoutWidget buttonPanel;

	JComboBox typeCombo;

	JComboBox subTypeCombo;

	JPanel contentPanel = null;

	JButton okButton = null;

	Boolean ready = false;

	AsciiTablePanel pendingPanel = null;

	public ModelSettingsDialog(ModelRecord currentModel) {
		super();

		try {
			this.model = currentModel;

			this.getContentPane().setLayout(new BorderLayout());

			this.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);

			this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

			this.setSize(800, 300);

			this.setLocationRelativeTo(null);

			String modelName = model.getName();

			String modelType = currentModel.getType().toString();

			String windowTitle = texts[0] + modelName + modelType;

			this.setTitle(windowTitle);

			comboPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);

			buttonPanel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 0, null);

			typeCombo = comboPanel.createSubComboBox(texts[3], this);

			subTypeCombo = comboPanel.createSubComboBox(texts[1], this);

			okButton = buttonPanel.createButton(texts[2], this, 0);

			Dimension buttonSize = new Dimension(100, 30);

			typeCombo.setMinimumSize(buttonSize);

			subTypeCombo.setMinimumSize(buttonSize);

			this.getContentPane().add(comboPanel, texts[5]);

			this.getContentPane().add(buttonPanel, texts[4]);

			if (currentModel.getType() == ModelType.UpholeSurvey) {
				typeCombo.addItem(FftAmplitudeAttribute.UpholeSurvey);

				typeCombo.setSelectedIndex(0);
			} else {

				typeCombo.addItem(FftAmplitudeAttribute.AsciiTable);

				typeCombo.addItem(FftAmplitudeAttribute.DelayTimeModel);

				typeCombo.addItem(FftAmplitudeAttribute.Database);

				typeCombo.addItem(FftAmplitudeAttribute.Function);

				typeCombo.addItem(FftAmplitudeAttribute.UpholeSurvey);
			}

			if (currentModel.getType() == ModelType.Base) {

				subTypeCombo.addItem(ModelSlot.Velocity);
			}

			if (currentModel.getType() == ModelType.Refracting) {

				if (currentModel.hasElevation()) {

					subTypeCombo.addItem(ModelSlot.Elevation);
				}

				if (currentModel.hasVelocity()) {

					subTypeCombo.addItem(ModelSlot.Velocity);
				}

				subTypeCombo.addItem(ModelSlot.DelayTime);
			}

			if (currentModel.getType() == ModelType.Free) {

				subTypeCombo.addItem(ModelSlot.Elevation);

				subTypeCombo.addItem(ModelSlot.Velocity);
			}

			if (currentModel.getType() == ModelType.UpholeSurvey) {

				subTypeCombo.addItem(ModelSlot.Elevation);

				subTypeCombo.addItem(ModelSlot.Velocity);
			}

			ready = true;

			subTypeCombo.setSelectedIndex(0);

			updateContentPanel();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void display() {
		try {
			this.setVisible(true);

			this.requestFocus();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == this.okButton) {

				dispose();
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object args) {
	}

	void updateContentPanel() {
		try {
			if (ready == false) {

				return;
			}

			FftAmplitudeAttribute selectedItem = (FftAmplitudeAttribute) this.typeCombo.getSelectedItem();

			ModelSlot slot = (ModelSlot) subTypeCombo.getSelectedItem();

			int index = 0;

			if (slot == null) {

				index = subTypeCombo.getItemCount();
			}

			JPanel newContent = null;

			if (selectedItem == FftAmplitudeAttribute.AsciiTable) {

				AsciiTablePanel aContent = new AsciiTablePanel(model, slot);

				model.getTable().reset();

				model.getTable().refresh();

				newContent = aContent;
			}

			if (selectedItem == FftAmplitudeAttribute.DelayTimeModel) {

				newContent = new ModelSourcePanel(model, slot, false);
			}

			if (selectedItem == FftAmplitudeAttribute.Database) {

				newContent = new ModelSourcePanel(model, slot, true);
			}

			if (selectedItem == FftAmplitudeAttribute.Function) {

				newContent = new DelayTimeModelPanel(model, slot, true);
			}

			if (selectedItem == FftAmplitudeAttribute.UpholeSurvey) {

				newContent = new UpholeSurveyPanel(model, slot);
			}

			if (this.contentPanel != null) {

				this.getContentPane().remove(this.contentPanel);

			}

			getContentPane().add(newContent, texts[6]);

			contentPanel = newContent;

			// resize back and forth to force a relayout
			Dimension mySize = this.getSize();

			mySize.height++;
			mySize.width++;

			this.setSize(mySize);

			mySize.height--;
			mySize.width--;

			this.setSize(mySize);

		} catch (Exception ex) {

			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			if ((this.typeCombo != e.getSource()) && (this.subTypeCombo != e.getSource())) {
				return;
			}

			updateContentPanel();

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] texts;

	// Decodes the dialog's text table.
	static {
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = "".length();
		char chunkLength = '\u0010';
		int position = -1;
		outer: while (true) {
			int seed = 17;
			position++;
			String chunk = (position + chunkLength <= encoded.length() ? encoded.substring(position, position + chunkLength) : "");
			int stage = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				for (int index = 0; index < chars.length; index++) {
					int key;
					switch (index % 7) {
					case 0:
						key = 24;
						break;
					case 1:
						key = 101;
						break;
					case 2:
						key = 113;
						break;
					case 3:
						key = 16;
						break;
					case 4:
						key = 39;
						break;
					case 5:
						key = 48;
						break;
					default:
						key = 82;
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
					chunkLength = '\u0005';
					position = -1;
				}
				seed = 68;
				position++;
				chunk = (position + chunkLength <= encoded.length() ? encoded.substring(position, position + chunkLength) : "");
				stage = 0;
			}
		}
	}
}
