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
		TestProjects.openLine(dir, false);
		DelayTimeOptionsPage page = new DelayTimeOptionsPage(new DelayTimeModel2());
		assertNotNull(page.timeSourceCombo);
		assertTrue(page.columnCombo.getItemCount() > 0);
	}
}
