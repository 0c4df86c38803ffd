package com.BrasaLin.Windows.Refraction.Import.WizardSegy;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegyFileSelectPageTest
{
	@TempDir
	Path dir;

	// the file page of the SEG-Y import wizard is complete once it lists a readable SEG-Y file, which it hands on
	@Test
	void readableSegyFileCompletesThePageAndGoesToTheSettings() throws Exception
	{
		ByteBuffer file = ByteBuffer.allocate(3600 + 2 * (240 + 12));
		file.putShort(3216, (short) 2000).putShort(3220, (short) 3).putShort(3224, (short) 5);
		Path segy = Files.write(dir.resolve("shots.sgy"), file.array());
		SegyWizardSettings settings = new SegyWizardSettings();
		SegyFileSelectPage page = new SegyFileSelectPage(settings);
		assertFalse(page.isComplete());

		page.fileList.setItems(List.of(segy.toString()), true);
		assertTrue(page.isComplete());
		page.saveValues();
		assertEquals(List.of(segy.toString()), settings.stringValues);
	}
}
