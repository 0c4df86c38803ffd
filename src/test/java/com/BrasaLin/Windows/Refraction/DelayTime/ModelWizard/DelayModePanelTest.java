package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;

import org.junit.jupiter.api.Test;

class DelayModePanelTest
{
	// the wizard's datum page stores the chosen datum mode in the delay model
	@Test
	void savesTheChosenDatumMode()
	{
		DelayModel model = new DelayModel(new ArrayHelper());
		DelayModePanel page = new DelayModePanel(model);
		page.zeroMeanRadio.setSelected(true);
		page.saveValues();
		assertEquals(DelayTimeModel2.DatumMode.ZeroMean, model.datumMode);
		page.noneRadio.setSelected(true);
		page.saveValues();
		assertEquals(DelayTimeModel2.DatumMode.None, model.datumMode);
	}
}
