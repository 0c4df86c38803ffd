package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.RefractionModel;

import org.junit.jupiter.api.Test;

class ModelNamePanelTest
{
	static class Project extends RefractionModel
	{
		Project()
		{
			shotTable = new Table_Memory();
			shotTable.column_append("Datum1", DataType.Double);
			receiverTable = new Table_Memory();
			theModel = this;
		}
	}

	// the name page of the model wizard: three or more letters and digits, and a name a shot or receiver column
	// already has only with overwrite ticked
	@Test
	void nameRulesDecideWhetherThePageIsComplete()
	{
		new Project();
		DelayTimeModel2 model = new DelayTimeModel2();
		ModelNamePanel page = new ModelNamePanel(model);
		page.nameField.setText("ab");
		assertFalse(page.isComplete());
		page.nameField.setText("a b!");
		assertFalse(page.isComplete());
		page.nameField.setText("Datum2");
		assertTrue(page.isComplete());
		assertTrue(model.name.endsWith("Datum2"));
		page.nameField.setText("Datum1");
		assertFalse(page.isComplete());
		assertEquals("", model.name);
		page.overwriteCheckBox.doClick();
		assertTrue(page.isComplete());
		assertTrue(model.name.endsWith("Datum1"));
	}
}
