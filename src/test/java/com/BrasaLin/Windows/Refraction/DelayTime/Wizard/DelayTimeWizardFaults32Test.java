/*
 * Checks two delay-time wizard pages against a line project opened in a temporary directory. The
 * options page must fill its column list from the receiver table, and both the options page and
 * the settings panel must save a negative override value unchanged. After each test the project's
 * database is closed and the test projects are released, so every test opens its own project.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.Wizard;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DelayTimeWizardFaults32Test
{
	@TempDir
	Path dir;

	@AfterEach
	void release()
	{
		RefractionModel.getInstance().closeDatabase();
		TestProjects.release();
	}

	// the options page lists the receiver table's columns and is built whole
	@Test
	void optionsPageListsTheReceiverColumns() throws Exception
	{
		// The page reads the receiver table's columns when it is built, so the project has to be
		// open before it is constructed.
		TestProjects.openLine(dir, false);
		DelayTimeOptionsPage page = new DelayTimeOptionsPage(new DelayTimeModel2());
		assertNotNull(page.timeSourceCombo);
		assertTrue(page.columnCombo.getItemCount() > 0);
	}

	// a negative override offset, which the override toggle keeps, is saved as entered
	@Test
	void negativeOverrideOffsetIsSavedAsEntered() throws Exception
	{
		TestProjects.openLine(dir, false);
		DelayTimeModel2 settings = new DelayTimeModel2();
		DelayTimeOptionsPage page = new DelayTimeOptionsPage(settings);
		// doClick turns the override on as a user click would, so saveValues keeps the typed
		// value; -25 checks that the sign survives.
		page.overrideCheck.doClick();
		page.offsetField.setText("-25");
		page.saveValues();
		assertEquals(-25.0, settings.offset);

		DelayTimeModel2 settings2 = new DelayTimeModel2();
		// This panel writes its override into delayTime rather than into offset.
		DelayTimeSettingsPanel page2 = new DelayTimeSettingsPanel(settings2);
		page2.overrideCheckBox.doClick();
		page2.delayField.setText("-25");
		page2.saveValues();
		assertEquals(-25.0, settings2.delayTime);
	}
}
