/*
 * Runs Apply in the delay-time trace dialog with configuration flags set, on a line project whose
 * delay-time model file is written before the project opens. It then checks that each trace's time
 * column holds its pick less the intercept.
 */
package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.TestFields.field;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Windows.Refraction.DelayTime.ConfigProvider;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog2;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu;

import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// The delay-time menu's trace-table dialog with the settings flags set, on a line of 3 shots x 12 channels.
class DelayTimeApplyFaults32Test extends Part002Fixture
{
	@AfterEach
	void clearFlags()
	{
		// setFlags is a static call, so the flags outlive a test unless they are cleared here.
		ConfigProvider.setFlags(null);
	}

	// Apply answered "yes" keeps the times it predicted from the table
	@Test
	void appliedTimesKeptWithFlagsSet() throws Exception
	{
		TestProjects.useProjectsFolder(dir);
		TestProjects.writeLine("Line");
		// The model file is written before the project opens, so opening reads it.
		Files.writeString(dir.resolve("Line/" + DelayTimeModel.StorageFile), "0 2000 2000\n");
		RefractionModel line = TestProjects.open("Line");
		// The flags are five null entries.
		ConfigProvider.setFlags(new String[5]);
		click(field(menu(DelayTimeMenu.class), "tracesItem"));
		click(field(RestoredDialogJobsTest.window(DelayTimeDialog2.class), "applyButton"), yes(), option(JOptionPane.NO_OPTION));
		ITraceTable traces = line.traceTable();
		int time = traces.column_indexOfColumn(DelayTimeModel.TimeColumn);
		// Each row's time must be its pick less TestProjects.Intercept, within 0.01.
		for (long row = 0; row < traces.rowCount(); row++)
			assertEquals(traces.getFloat(row, traces.column_indexOfColumn(TestProjects.PickColumn)) - TestProjects.Intercept, traces.getFloat(row, time), 0.01);
	}
}
