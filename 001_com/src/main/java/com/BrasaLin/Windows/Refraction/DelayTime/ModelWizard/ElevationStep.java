/*
 * Wizard page that edits the model's name and its 1-based layer index. refresh copies both from
 * the DelayModel into a text field and into a combo listing the layer names. saveValues writes
 * them back and then calls reload on the model.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

// First page of the delay-time model wizard: the name of the model and the layer the new one is built below.
public class ElevationStep extends JPanel implements WizardPage
{
	protected DelayModel model;
	protected JTextField nameField = new JTextField();
	protected JComboBox<String> layerCombo = new JComboBox<String>();

	public ElevationStep(DelayModel model)
	{
		super(new GridLayout(0, 1, 3, 3));
		this.model = model;
		add(nameField);
		add(layerCombo);
		refresh();
	}

	@Override public GenericObjectListener getListener() { return null; }
	@Override public boolean isComplete() { return !nameField.getText().trim().isEmpty(); }
	@Override public void reset() { refresh(); }

	@Override
	public void refresh()
	{
		nameField.setText(model.name);
		layerCombo.removeAllItems();
		for (int i = 0; i < model.getRecords().size(); i++)
			layerCombo.addItem(model.getRecords().get(i).getName());
		// layerIndex is 1-based while combo indexes start at 0, so 2 selects item 1; a value of 0,
		// or one past the list, leaves the first layer selected.
		if (model.layerIndex >= 1 && model.layerIndex <= layerCombo.getItemCount())
			layerCombo.setSelectedIndex(model.layerIndex - 1);
	}

	@Override
	public void saveValues()
	{
		model.name = nameField.getText().trim();
		// With nothing selected, getSelectedIndex is -1, so the saved index becomes 0.
		model.layerIndex = layerCombo.getSelectedIndex() + 1;
		model.reload();
	}
}
