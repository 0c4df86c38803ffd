package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.TestFields.field;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog2;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu;

import java.awt.Window;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The delay-time menu's trace-table dialog, run from the main window on a line of 3 shots x 12 channels.
class RestoredDialogJobsTest extends Part002Fixture
{
	RefractionModel line;

	@BeforeEach
	void openLine() throws Exception
	{
		TestProjects.useProjectsFolder(dir);
		TestProjects.writeLine("Line");
		Files.writeString(dir.resolve("Line/" + DelayTimeModel.StorageFile), "0 2000 2000\n");
		line = TestProjects.open("Line");
	}

	static <T> T window(Class<T> type)
	{
		for (Window window : Window.getWindows())
			if (type.isInstance(window))
				return type.cast(window);
		return null;
	}

	// the delay-time menu's trace table: its Apply, answered "yes", predicts every trace's time from the table
	@Test
	void delayTimeTableAppliedToAllTraces() throws Exception
	{
		click(field(menu(DelayTimeMenu.class), "tracesItem"));
		click(field(window(DelayTimeDialog2.class), "applyButton"), yes(), option(JOptionPane.NO_OPTION));
		ITraceTable traces = line.traceTable();
		int time = traces.column_indexOfColumn(DelayTimeModel.TimeColumn), layer = traces.column_indexOfColumn(DelayTimeModel.LayerColumn);
		for (long row = 0; row < traces.rowCount(); row++)
		{
			assertEquals(traces.getFloat(row, traces.column_indexOfColumn(TestProjects.PickColumn)) - TestProjects.Intercept, traces.getFloat(row, time), 0.01);
			assertEquals(1, traces.getInt(row, layer));
		}
	}

	// answered "no", the times made with the table before go back to none and each trace keeps its refractor for later runs
	@Test
	void delayTimeTableKeptForLaterRuns() throws Exception
	{
		click(field(menu(DelayTimeMenu.class), "tracesItem"));
		click(field(window(DelayTimeDialog2.class), "applyButton"), yes(), option(JOptionPane.NO_OPTION));
		click(field(menu(DelayTimeMenu.class), "tracesItem"));
		click(field(window(DelayTimeDialog2.class), "applyButton"), option(JOptionPane.NO_OPTION), option(JOptionPane.NO_OPTION));
		ITraceTable traces = line.traceTable();
		int time = traces.column_indexOfColumn(DelayTimeModel.TimeColumn), layer = traces.column_indexOfColumn(DelayTimeModel.LayerColumn);
		for (long row = 0; row < traces.rowCount(); row++)
		{
			assertEquals(DelayTimeModel.NoValue, traces.getFloat(row, time));
			assertEquals(1, traces.getInt(row, layer));
		}
	}
}
