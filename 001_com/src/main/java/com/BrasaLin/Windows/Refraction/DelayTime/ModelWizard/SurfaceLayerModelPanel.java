package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModel.LayerMode;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

public class SurfaceLayerModelPanel extends LinearLayoutWidget implements ActionListener, ItemListener, WizardPage {

	protected DelayModel model;
	protected JComboBox<String> modelTypeCombo;

	// Sub-panels for each layer mode
	protected JPanel cardPanel = new JPanel();
	protected CardLayout cardLayout = new CardLayout();

	// Surface base modelling

	protected GridLayoutWidget surfaceGrid;
	protected JTextField surfaceVelocityField = new JTextField(labels[15]);
	protected JTextField surfaceDelayField = new JTextField(labels[13]);

	// Surface layer modelling

	protected GridLayoutWidget layerSurfaceGrid;
	protected JComboBox<String> layerNameCombo = new JComboBox<>();
	protected JCheckBox overrideCheckBox = new JCheckBox(labels[1]);
	protected JTextField overrideValueField = new JTextField(labels[2]);
	protected JTextField overrideOffsetField = new JTextField(labels[2]);
	protected boolean hasOverride = false;

	// Fixed depth modelling

	protected LinearLayoutWidget fixedDepthPanel;
	protected JTextField fixedDepthField = new JTextField(labels[9]);

	// Fixed elevation modelling

	protected LinearLayoutWidget fixedElevationPanel;
	protected JTextField fixedElevationField = new JTextField(labels[10]);

	// Table data

	protected JTable receiverTable = new JTable();

	public SurfaceLayerModelPanel(DelayModel model) {
		super(Direction.Vertical, 3, null);

		try {
			this.model = model;

			// Table listing the receivers

			addComponent(new JLabel(labels[0]), 0);

			receiverTable.setShowGrid(true);
			receiverTable.setGridColor(Color.LIGHT_GRAY);
			receiverTable.setModel(new TableModelAdapter(this.model.receivers));
			addComponent(new JScrollPane(receiverTable), 11);

			// Card layout that switches between the mode specific sub-panels
			cardPanel.setLayout(cardLayout);

			// Surface base panel

			surfaceGrid = new GridLayoutWidget(0, null);

			int column = 0;
			surfaceGrid.addSimple(column++, new JLabel(labels[4]), surfaceVelocityField);
			surfaceGrid.addSimple(column++, new JLabel(labels[3]), surfaceDelayField);
			surfaceGrid.addComponent(new JLabel(""), column, 0, 5.0, 5.0);

			// Layer surface panel

			layerSurfaceGrid = new GridLayoutWidget(0, null);

			// Fixed depth and fixed elevation panels

			fixedDepthPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);
			fixedElevationPanel = new LinearLayoutWidget(Direction.Vertical, 0, null);

			fixedDepthField = fixedDepthPanel.createSubTextField(labels[12], labels[5], null);
			fixedDepthPanel.addStretch(10);

			fixedElevationField = fixedElevationPanel.createSubTextField(labels[7], "", null);
			fixedElevationPanel.addStretch(10);

			// Layer surface rows
			column = 0;
			layerSurfaceGrid.addSimple(column++, new JLabel(labels[8]), layerNameCombo);
			layerSurfaceGrid.addSimple(column++, new JLabel(" "), overrideCheckBox);
			layerSurfaceGrid.addSimple(column++, new JLabel(labels[16]), overrideValueField);
			layerSurfaceGrid.addSimple(column++, new JLabel(labels[11]), overrideOffsetField);
			layerSurfaceGrid.addComponent(new JLabel(""), column, 0, 5.0, 5.0);

			// Initialize the subitems
			overrideCheckBox.setSelected(false);
			overrideCheckBox.addActionListener(this);
			overrideValueField.setEnabled(overrideCheckBox.isSelected());
			overrideOffsetField.setEnabled(overrideCheckBox.isSelected());

			createGapLabel(10);

			modelTypeCombo = createSubComboBox(labels[6], this);

			// Populate from the layer mode enumeration

			for (LayerMode mode : DelayModel.LayerMode.values()) {
				modelTypeCombo.addItem(mode.Description);
			}

			modelTypeCombo.setSelectedIndex(0);

			// Register the sub-panels with the card layout
			cardPanel.add(fixedElevationPanel, LayerMode.FixedElevation.Description);
			cardPanel.add(fixedDepthPanel, LayerMode.FixedDepth.Description);			
			cardPanel.add(layerSurfaceGrid, LayerMode.LayerSurface.Description);
			cardPanel.add(surfaceGrid, LayerMode.Surface.Description);

			addComponent(cardPanel, 10);

			cardLayout.show(cardPanel, (String) modelTypeCombo.getSelectedItem());

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void actionPerformed(ActionEvent e) {
		try {
			if (e.getSource() == overrideCheckBox) {
				// Keep the values entered while the override was active
				if (hasOverride) {
					model.overrideValue = Tools_Widget.extractDouble(overrideValueField, 100.0, 1.0, 999999.0);
					model.overrideOffset = Tools_Widget.extractDouble(overrideOffsetField, 0.0, -9999.0, 999999.0);
				}

				if (overrideCheckBox.isSelected()) {
					overrideValueField.setText(Double.toString(model.overrideValue));
					overrideOffsetField.setText(Double.toString(model.overrideOffset));
					hasOverride = true;
				} else {
					overrideValueField.setText(labels[14]);
					overrideOffsetField.setText(labels[2]);
					hasOverride = false;
				}

				overrideValueField.setEnabled(overrideCheckBox.isSelected());
				overrideOffsetField.setEnabled(overrideCheckBox.isSelected());
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void reset() {
		try {
			receiverTable.setModel(new TableModelAdapter(model.receivers));

			layerNameCombo.removeAllItems();
			ArrayHelper layers = model.getRecords();

			for (int i = 0, size = layers.size(); i < size - 1; i++) {
				ModelRecord record = layers.get(i);
				String name = record.getName();
				layerNameCombo.addItem(name);
			}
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
			model.layerMode = DelayModel.LayerMode.values()[index];
			model.fixedDepth = Tools_Widget.extractDouble(fixedDepthField, 200.0, -999999.0, 999999.0);
			model.fixedElevation = Tools_Widget.extractDouble(fixedElevationField, 0.0, -999999.0, 999999.0);

			model.layerIndex = 1 + layerNameCombo.getSelectedIndex();

			model.overrideEnabled = overrideCheckBox.isSelected();
			model.overrideValue = Tools_Widget.extractDouble(overrideValueField, 100.0, 1.0, 999999.0);
			model.overrideOffset = Tools_Widget.extractDouble(overrideOffsetField, 0.0, -9999.0, 999999.0);

			model.surfaceVelocity = Tools_Widget.extractDouble(surfaceVelocityField, 100.0, 1.0, 999999.0);
			model.surfaceDelay = Tools_Widget.extractDouble(surfaceDelayField, 0.0, 0.0, 999999.0);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void refresh() {
		try {
			receiverTable.setModel(new TableModelAdapter(model.receivers));
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	private final static String[] labels;
	
	static {
		String[] decoded = new String[17];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int length = packed.length();
		char partLength = '\u001c';
		int baseKey = 88;
		boolean secondBlock = false;
		int currentIndex = -1;
		
		while (true) {
			currentIndex++;

			char[] characters = (currentIndex + partLength <= packed.length() ? packed.substring(currentIndex, currentIndex + partLength) : "").toCharArray();

			for (int i = 0; i < characters.length; i++) {
				// Create a character key by performing a modulo operation
				// on the current index

				int intKey;

				switch (i % 7) {
				case 0:
					intKey = 0x1F;
					break;
				case 1:
					intKey = 0x45;
					break;
				case 2:
					intKey = 0x04;
					break;
				case 3:
					intKey = 0x2D;
					break;
				case 4:
					intKey = 0x71;
					break;
				case 5:
					intKey = 0x64;
					break;
				default:
					intKey = 0x05;
					break;
				}

				// Combine the block key with the position key and
				// xor it with the character

				characters[i] = (char) (characters[i] ^ (baseKey ^ intKey));
			}

			decoded[count++] = new String(characters).intern();

			if ((currentIndex += partLength) < length) {
				partLength = packed.charAt(currentIndex);
			} else if (!secondBlock) {
				// Continue with the second packed block
				packed = "";
				length = "".length();
				partLength = '\u0004';
				baseKey = 87;
				secondBlock = true;
				currentIndex = -1;
			} else {
				break;
			}
		}

		labels = decoded;
	}
}
