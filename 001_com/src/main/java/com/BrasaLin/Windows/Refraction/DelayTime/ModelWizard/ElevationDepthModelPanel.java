package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel.DelayMode;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class ElevationDepthModelPanel extends LinearLayoutWidget implements ActionListener, ItemListener, WizardPage {
	protected DelayModel model;
	protected JComboBox<String> modelTypeCombo;

	// Panel content for the two sub-panels
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();

	// Field for the generic thickness parameter
	protected JTextField thicknessField;

	protected LinearLayoutWidget depthPanel;
	protected JTextField depthValueField = new JTextField(labels[0]);
	protected JTextField depthStepField = new JTextField("");

	protected LinearLayoutWidget elevationPanel;
	protected JTextField elevationField = new JTextField(labels[1]);

	protected JTable receiverTable = new JTable();
	protected JTable sourceTable = new JTable();

	public ElevationDepthModelPanel(DelayModel model) {
		super(Direction.Vertical, 0, null);

		try {
			this.model = model;

			// Table listing the receivers
			addComponent(new JLabel(labels[4]), 0);

			receiverTable.setShowGrid(true);
			receiverTable.setGridColor(Color.LIGHT_GRAY);
			receiverTable.setModel(new TableModelAdapter(this.model.receivers));
			addComponent(new JScrollPane(receiverTable), 11);

			// Table listing the sources
			addComponent(new JLabel(labels[7]), 0);

			sourceTable.setShowGrid(true);
			sourceTable.setGridColor(Color.LIGHT_GRAY);
			sourceTable.setModel(new TableModelAdapter(this.model.sources));

			addComponent(new JScrollPane(sourceTable), 11);

			// Card layout that switches between the mode specific sub-panels
			cardPanel.setLayout(cardLayout);

			// Create the type specific layouts
			// - fixed depth
			// - fixed elevation

			depthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			elevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

			depthValueField = depthPanel.createSubTextField(labels[3], labels[5], null);
			depthStepField = depthPanel.createSubTextField(labels[9], "", null);
			depthPanel.addStretch(10);

			elevationField = elevationPanel.createSubTextField(labels[10], "", null);
			elevationPanel.addStretch(10);

			createGapLabel(14);

			modelTypeCombo = createSubComboBox(labels[2], this);

			// Populate from the delay mode enumeration

			for (DelayMode mode : DelayModel.DelayMode.values()) {
				modelTypeCombo.addItem(mode.Description);
			}

			modelTypeCombo.setSelectedIndex(0);

			// Register the sub-panels with the card layout

			cardPanel.add(elevationPanel, DelayMode.FixedElevation.Description);
			cardPanel.add(depthPanel, DelayMode.FixedDepth.Description);

			addComponent(cardPanel, 10);

			// Add the thickness field

			thicknessField = createSubTextField(labels[11], labels[8], null);
			createGapLabel(14);

			RefractionModel.getInstance().initialize();
			cardLayout.show(cardPanel, (String) modelTypeCombo.getSelectedItem());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void reset() {
		try {
			receiverTable.setModel(new TableModelAdapter(model.receivers));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void actionPerformed(ActionEvent e) {
	}

	protected void applyAndValidate() {
		try {
			saveValues();
			ColumnLogger.checkRange(model.records, -888.0, 888.0);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		try {
			cardLayout.show(cardPanel, (String) modelTypeCombo.getSelectedItem());
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public GenericObjectListener getListener() {
		return null;
	}

	@Override
	public boolean isComplete() {
		return true;
	}

	@Override
	public void saveValues() {
		try {
			int index = modelTypeCombo.getSelectedIndex();
			model.delayMode = DelayModel.DelayMode.values()[index];

			// Generic parameter
			model.thickness = Tools_Widget.extractDouble(thicknessField, 200.0, 10.0, 999999.0);

			// Fixed depth option
			model.depth = Tools_Widget.extractDouble(depthValueField, 200.0, -999999.0, 999999.0);
			model.depthStep = Tools_Widget.extractDouble(depthStepField, 0.0, 0.0, 999999.0);

			// Fixed elevation option
			model.elevation = Tools_Widget.extractDouble(elevationField, 0.0, -999999.0, 999999.0);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void refresh() {
		try {
			receiverTable.setModel(new TableModelAdapter(model.receivers));
			sourceTable.setModel(new TableModelAdapter(model.sources));

			ArrayList<String> regions = ColumnLogger.getStringList(labels[6]);
			Collections.sort(regions);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	private final static String[] labels;
	
	static {
		String[] decoded = new String[12];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int length = packed.length();
		char partLength = '\u0003';
		int baseKey = 83;
		boolean secondBlock = false;
		int index = -1;
		
		while (true) {
			index++;

			char[] characters = (index + partLength <= packed.length() ? packed.substring(index, index + partLength) : "").toCharArray();

			for (int i = 0; i < characters.length; i++) {
				// Create a character key by performing a modulo operation
				// on the current index

				int intKey;

				switch (i % 7) {
				case 0:
					intKey = 0x15;
					break;
				case 1:
					intKey = 0x4C;
					break;
				case 2:
					intKey = 0x38;
					break;
				case 3:
					intKey = 0x46;
					break;
				case 4:
					intKey = 0x46;
					break;
				case 5:
					intKey = 0x58;
					break;
				default:
					intKey = 0x52;
					break;
				}

				// Combine the block key with the position key and
				// xor it with the character

				characters[i] = (char) (characters[i] ^ (baseKey ^ intKey));
			}

			decoded[count++] = new String(characters).intern();

			if ((index += partLength) < length) {
				partLength = packed.charAt(index);
			} else if (!secondBlock) {
				// Continue with the second packed block
				packed = "";
				length = "".length();
				partLength = '\u0016';
				baseKey = 19;
				secondBlock = true;
				index = -1;
			} else {
				break;
			}
		}

		labels = decoded;
	}
}
