package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.DelayTime.DelayTimeFile;
import com.BrasaLin.Refraction.TestProjects;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The delay-time table checks of the table dialogs and the scan dialog, and the OK button of the delay-time transfer dialog.
class DelayTimeDialogFaults32Test
{
	@TempDir
	Path dir;

	@AfterEach
	void clearFlags()
	{
		ConfigProvider.setFlags(null);
		TestProjects.release();
	}

	String tableFile(String lines) throws Exception
	{
		Path file = dir.resolve("steps.txt");
		Files.writeString(file, lines);
		return file.toString();
	}

	// with the settings flags set, an opened table whose third or first refractor is invalid leaves Apply off
	@Test
	void tableDialogsCheckEveryRefractorWithFlagsSet() throws Exception
	{
		ConfigProvider.setFlags(new String[5]);
		DelayTimeDialog2 dialog = new DelayTimeDialog2(DataKinds.DataKind.Traces, true);
		RefractionDelayDialog twin = new RefractionDelayDialog(DataKinds.DataKind.Traces, true);
		for (String lines : new String[] { "0 1000 1000\n1000 2000 3000\n2000 3000 2000\n", "0 1000 0\n1000 2000 3000\n" })
		{
			dialog.table.load(tableFile(lines));
			twin.table.load(tableFile(lines));
			assertFalse(dialog.applyButton.isEnabled(), lines);
			assertFalse(twin.okButton.isEnabled(), lines);
		}
		dialog.table.load(tableFile("0 1000 1000\n1000 2000 3000\n"));
		assertTrue(dialog.applyButton.isEnabled());
		SwingUtilities.invokeAndWait(() -> { dialog.dispose(); twin.dispose(); });
	}

	// a table of one invalid refractor, or whose first refractor is invalid, is not valid for a scan
	@Test
	void scanChecksTheFirstRefractor() throws Exception
	{
		assertScanChecks();
	}

	// with the settings flags set, every refractor is checked too, and a valid table turns Scan on
	@Test
	void scanChecksEveryRefractorWithFlagsSet() throws Exception
	{
		ConfigProvider.setFlags(new String[5]);
		assertScanChecks();
	}

	void assertScanChecks() throws Exception
	{
		ScanOptionsDialog dialog = new ScanOptionsDialog();
		dialog.delayTimeSet = new DelayTimeFile();
		for (String lines : new String[] { "0 1000 0\n", "1000 0 2000\n2000 3000 3000\n", "0 1000 1000\n1000 2000 3000\n2000 3000 2000\n" })
		{
			dialog.delayTimeSet.load(tableFile(lines));
			assertFalse(dialog.validateDelayTimes(), lines);
			assertFalse(dialog.scanButton.isEnabled(), lines);
		}
		dialog.delayTimeSet.load(tableFile("0 1000 1000\n1000 2000 3000\n"));
		assertTrue(dialog.validateDelayTimes());
		assertTrue(dialog.scanButton.isEnabled());
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	// the transfer dialog's status finds no database or delay file: choosing a mode leaves OK off
	@Test
	void transferModeKeepsOkOffOnMissingData() throws Exception
	{
		TestProjects.useProjectsFolder(dir);
		DelayTimeDialog4 dialog = new DelayTimeDialog4(false);
		SwingUtilities.invokeAndWait(() -> {
			dialog.refreshProjectList();
			assertFalse(dialog.okButton.isEnabled());
			dialog.firstModeRadio.doClick();
			dialog.rationalWeightRadio.doClick();
			assertFalse(dialog.okButton.isEnabled());
			dialog.dispose();
		});
	}
}
