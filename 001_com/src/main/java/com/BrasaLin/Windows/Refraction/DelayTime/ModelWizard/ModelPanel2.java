/*
 * Form over a DelayTimeModel. The constructor copies the model's name, source, three use flags and
 * offset into fields, and apply copies the fields back. Nothing is written until apply is called,
 * so closing the form without it leaves the model unchanged.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Edits the delay-time model a layer's values are taken from: its name, the model it is based on, which quantities
// it uses, and the offset added; apply writes the edits into the model.
public class ModelPanel2 extends JPanel
{
	protected DelayTimeModel model;
	protected JTextField nameField = new JTextField(), offsetField = new JTextField();
	protected JComboBox<String> sourceCombo = new JComboBox<String>();
	protected JCheckBox elevationCheck = new JCheckBox(""), delayCheck = new JCheckBox(""), velocityCheck = new JCheckBox("");

	public ModelPanel2(DelayTimeModel model, ArrayHelper models)
	{
		super(new GridLayout(0, 2, 3, 3));
		this.model = model;
		for (String name : ArrayHelper.listModelNames())
			sourceCombo.addItem(name);
		// The combo is not editable, so a saved source that is no longer among the listed model
		// names is not selected, and the first listed name stays selected.
		sourceCombo.setSelectedItem(model.source);
		nameField.setText(model.name);
		offsetField.setText(Double.toString(model.offset));
		elevationCheck.setSelected(model.useElevation);
		delayCheck.setSelected(model.useDelayTime);
		velocityCheck.setSelected(model.useVelocity);
		add(nameField);
		add(sourceCombo);
		add(elevationCheck);
		add(delayCheck);
		add(velocityCheck);
		add(offsetField);
	}

	public void apply()
	{
		model.name = nameField.getText().trim();
		// An empty combo gives an empty source rather than null.
		model.source = sourceCombo.getSelectedItem() == null ? "" : (String) sourceCombo.getSelectedItem();
		model.useElevation = elevationCheck.isSelected();
		model.useDelayTime = delayCheck.isSelected();
		model.useVelocity = velocityCheck.isSelected();
		// An offset that does not parse is stored as 0; for example "1,5" gives 0, while " 1.5 "
		// gives 1.5 after trimming.
		try { model.offset = Double.parseDouble(offsetField.getText().trim()); }
		catch (NumberFormatException e) { model.offset = 0; }
	}
}
