/*
 * Wizard page that edits the DelayModel's datum mode and the name of the model it is tied to.
 * refresh fills the name list and selects the saved values, and saveValues writes the selections
 * back.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Windows.Wizard.WizardPage;

import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;

// Last page of the delay-time model wizard: the datum of the new layer (as computed, moved to a zero mean, or tied
// to another saved model).
public class ZeroMeanStep extends JPanel implements WizardPage
{
	protected DelayModel model;
	protected JComboBox<DelayTimeModel2.DatumMode> modeCombo = new JComboBox<DelayTimeModel2.DatumMode>(DelayTimeModel2.DatumMode.values());
	protected JComboBox<String> tiedCombo = new JComboBox<String>();

	public ZeroMeanStep(DelayModel model)
	{
		super(new GridLayout(0, 1, 3, 3));
		this.model = model;
		add(modeCombo);
		add(tiedCombo);
		// The tied-model combo can be used only with TieToAnother. Because the listener is added
		// before refresh, the selection made there also sets this state.
		modeCombo.addActionListener(e -> tiedCombo.setEnabled(modeCombo.getSelectedItem() == DelayTimeModel2.DatumMode.TieToAnother));
		refresh();
	}

	@Override public GenericObjectListener getListener() { return null; }
	@Override public void reset() { refresh(); }

	@Override
	public boolean isComplete()
	{
		// The page is complete in any mode other than TieToAnother; in that mode it is complete
		// only once a model name is selected.
		return modeCombo.getSelectedItem() != DelayTimeModel2.DatumMode.TieToAnother || tiedCombo.getSelectedItem() != null;
	}

	@Override
	public void refresh()
	{
		tiedCombo.removeAllItems();
		// The list is rebuilt before selecting, so a saved name that is no longer listed is not
		// selected.
		for (String name : ArrayHelper.listModelNames())
			tiedCombo.addItem(name);
		modeCombo.setSelectedItem(model.datumMode);
		tiedCombo.setSelectedItem(model.tiedModelName);
	}

	@Override
	public void saveValues()
	{
		model.datumMode = (DelayTimeModel2.DatumMode) modeCombo.getSelectedItem();
		// No selection saves an empty name.
		model.tiedModelName = tiedCombo.getSelectedItem() == null ? "" : (String) tiedCombo.getSelectedItem();
	}
}
