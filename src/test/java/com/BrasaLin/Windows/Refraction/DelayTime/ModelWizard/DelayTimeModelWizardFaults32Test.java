package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class DelayTimeModelWizardFaults32Test
{
	// the name page of the model wizard shows why a name is refused
	@Test
	void nameWidgetShowsItsStatusLabel()
	{
		ModelNameWidget page = new ModelNameWidget();
		page.textField.setText("ab");
		assertFalse(page.isComplete());
		assertSame(page, page.statusLabel.getParent());
	}

	// a layer whose type is the first of the list shows that type
	@Test
	void rowShowsTheFirstTypeOfTheList()
	{
		ModelSelectionRow row = new ModelSelectionRow();
		row.modelCombo.setSelectedIndex(2);
		ArrayHelper layers = new ArrayHelper();
		ModelRecord first = new ModelRecord(ModelType.values()[0], layers);
		layers.addModel(first);
		row.selectModel(first);
		assertEquals(0, row.modelCombo.getSelectedIndex());
	}

	// a negative override offset, which the override toggle keeps, is saved as entered
	@Test
	void negativeOverrideOffsetIsSavedAsEntered()
	{
		DelayModel model = new DelayModel(new ArrayHelper());
		SurfaceLayerModelPanel page = new SurfaceLayerModelPanel(model);
		page.overrideCheckBox.doClick();
		page.overrideOffsetField.setText("-25");
		page.saveValues();
		assertEquals(-25.0, model.overrideOffset);

		DelayModel model2 = new DelayModel(new ArrayHelper());
		LayerModelPage page2 = new LayerModelPage(model2);
		page2.customCheckBox.doClick();
		page2.layerDepthField.setText("-25");
		page2.saveValues();
		assertEquals(-25.0, model2.overrideOffset);
	}
}
