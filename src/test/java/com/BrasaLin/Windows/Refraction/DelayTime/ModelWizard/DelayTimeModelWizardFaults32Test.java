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
}
