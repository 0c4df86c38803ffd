package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.TestFields.field;

import com.BrasaLin.Refraction.MoveoutTrendGrid;
import com.BrasaLin.Refraction.RefractionAnalysis;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Windows.Refraction.ChartExportDialog;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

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

	// a window that no built menu opens (003 PickingMenu, ChartExportDialog's, is left out of the build), made on the
	// event thread (its content stops on a blank layout name, so it is not shown; the test fills its fields)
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
}
