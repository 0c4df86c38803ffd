package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.TestFields.field;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.MoveoutTrendGrid;
import com.BrasaLin.Refraction.RefractionAnalysis;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Windows.Refraction.ChartExportDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayValuesDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ProcessingParamsDialog;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The members of the open project that windows call, run on the line project of TestProjects (3 shots x 12 channels,
// first break 20 ms + offset / 2000 m/s).
class ProjectMembersJobsTest
{
	@TempDir
	Path dir;
	RefractionModel model;

	@BeforeEach
	void openLine() throws Exception
	{
		model = TestProjects.openLine(dir, false);
	}

	@AfterEach
	void release() throws Exception
	{
		TestProjects.release();
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows())
				window.dispose();
		});
	}

	// a window that no menu opens yet, made on the event thread (its content stops on a blank layout name, so it is
	// not shown; the test fills its fields)
	static <T> T make(java.util.concurrent.Callable<T> window) throws Exception
	{
		Object[] made = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			try { made[0] = window.call(); }
			catch (Exception e) { throw new RuntimeException(e); }
		});
		@SuppressWarnings("unchecked") T result = (T)made[0];
		return result;
	}

	// the moveout trend of the picks gives their times where the offsets are picked, and their velocity
	@Test
	void moveoutTrendFollowsThePicks() throws Exception
	{
		MoveoutTrendGrid trend = model.getMoveoutTrend();
		for (float offset = 150; offset <= 525; offset += 75)
		{
			assertEquals(20 + offset / 2, trend.getTime(550, 0, offset, true), 0.01);
			assertEquals(2000, trend.getVelocity(550, 0, offset), 1);
		}
	}

	// OK of the delay-time parameters dialog (003) writes the delay time of each bin (here a trace each) at the
	// velocity of the picks' trend: half of pick - offset / 2000 m/s, 10 ms on the line, for the offsets from 140 m
	// to 640 m (the defaults)
	@Test
	void processingParamsDialogWritesDelaysAtTheTrendVelocity() throws Exception
	{
		ITraceTable traces = model.getTraceData().traceTable();
		int inline = traces.column_append(Tools_Ensemble.InlineColumn, DataType.Int);
		traces.column_append(Tools_Ensemble.CrosslineColumn, DataType.Int);
		for (long row = 0; row < traces.rowCount(); row++)
			traces.putInt(row, inline, (int)row);
		ProcessingParamsDialog dialog = make(ProcessingParamsDialog::new);
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				TestFields.<com.SoldeBex.Windows.Shared.ComboStringListWrapper>field(dialog, "columnCombo").setSelectedItem(TestProjects.PickColumn);
				TestFields.<JTextField>field(dialog, "nameField").setText("Delay");
			}
			catch (Exception e) { throw new RuntimeException(e); }
		});
		Part002Fixture.click(field(dialog, "okButton"));
		int delay = traces.column_indexOfColumn("Delay"), offset = traces.column_indexOfColumn(Tools_Ensemble.OffsetColumn), inWindow = 0;
		for (long row = 0; row < traces.rowCount(); row++)
			if (traces.getFloat(row, offset) >= 140 && traces.getFloat(row, offset) <= 640)
			{
				assertEquals(10, traces.getFloat(row, delay), 0.01);
				inWindow++;
			}
		assertTrue(inWindow > 10);
	}

	// Save and Export of the chart export dialog (003) write the project's first-arrival model: Save its file, which
	// reads back to the same analysis point, Export the fitted point (x, y, velocity, intercept)
	@Test
	void chartExportDialogSavesAndExportsTheModel() throws Exception
	{
		RefractionAnalysis analysis = new RefractionAnalysis();
		analysis.selectNear(500, 0, 1);
		double[] offsets = new double[TestProjects.Channels], times = new double[TestProjects.Channels];
		for (int c = 0; c < TestProjects.Channels; c++)
		{
			offsets[c] = TestProjects.offset(1, c);
			times[c] = TestProjects.firstBreakMs(1, c);
		}
		analysis.setPicks(TestProjects.Channels, offsets, times);
		analysis.update();
		analysis.writeTo(model.getModelData());
		ChartExportDialog dialog = make(ChartExportDialog::new);
		File saved = dir.resolve("model.txt").toFile(), exported = dir.resolve("model.csv").toFile();
		Part002Fixture.click(field(dialog, "saveFileButton"), Part002Fixture.choose(saved));
		Part002Fixture.click(field(dialog, "exportFileButton"), Part002Fixture.choose(exported));

		RefractionAnalysis read = new RefractionAnalysis();
		read.load(saved.getPath());
		assertEquals(1, read.cells.size());
		assertEquals(2000, read.cells.get(0).velocity, 1e-6);
		assertEquals(List.of("500.000000 0.000000 2000.000000 20.000000"), Files.readAllLines(exported.toPath()));
	}

	// the edit button of a layer in the delay values dialog runs the velocity commands on the project's database (their
	// SQL is a hidden string, so blank) and re-reads its tables; the change is logged
	@Test
	void delayValuesDialogRunsTheVelocityCommands() throws Exception
	{
		Files.write(dir.resolve("layers.txt"), List.of("0 300 800", "300 2000 2000"));
		model.getDelayTimeFile().load(dir.resolve("layers.txt").toString());
		DelayValuesDialog dialog = make(DelayValuesDialog::new);
		List<AbstractButton> edit = field(dialog, "editButtons");
		TestFields.<List<JTextField>>field(dialog, "valueFields").get(1).setText("2400");
		Part002Fixture.click(edit.get(1));
		javax.swing.DefaultListModel<String> lines = new javax.swing.DefaultListModel<String>();
		model.getHistory().fillDefaultListModel(lines);
		assertEquals("Vel22400.0", lines.lastElement());
	}
}
