package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionAnalysis;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIRunner;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.MainMenuBuilder;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu;
import com.BrasaLin.Windows.Refraction.HybridGliDt.ProjectMenu;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenu;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu;

import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Issue 16: the picking, delay-time, hybrid GLI and tomography jobs that nothing opened, each run from its menu item
// on the line project (3 shots x 12 channels with picks and its SEG-Y file)
class JoinRefractionJobsTest extends Part002Fixture
{
	@BeforeEach
	@Override
	void openProject() throws Exception
	{
		model = TestProjects.openLine(dir, true);
		traces = model.traceData().traceTable();
	}

	// the new-project items of both hybrid GLI menus run the hybrid action over every shot: each trace's shift by the
	// delays of a project's layers (none yet: no shift)
	@Test
	void newHybridProjectShiftsEveryTrace() throws Exception
	{
		click(item(HybridGliMenu.class, "newItem"), input("Hybrid1"));
		DelayTimeTasksJobsTest.waitForActions();
		int shift = traces.column_indexOfColumn(HybridGLIRunner.ShiftColumn);
		traces.setColumnValue(shift, 99f);
		click(item(ProjectMenu.class, "newItem"), input("Hybrid2"));
		DelayTimeTasksJobsTest.waitForActions();
		for (long row = 0; row < traces.rowCount(); row++)
			assertEquals(0f, traces.getFloat(row, shift));
	}

	// the combined line-point header item reads source point and channel from the SEG-Y headers; its check item
	// reads them again and finds no difference
	@Test
	void combinedLinePointHeadersAndTheirCheck() throws Exception
	{
		String[] counted = new String[2];
		click(item(PickingMenu.class, "combinedItem"), dialog -> { counted[0] = String.valueOf(pane(dialog).getMessage()); dialog.setVisible(false); });
		click(item(PickingMenu.class, "combinedCheckItem"), dialog -> { counted[1] = String.valueOf(pane(dialog).getMessage()); dialog.setVisible(false); });
		assertEquals("0", counted[1]);
		int point = traces.column_indexOfColumn("CombinedLinePoint0"), channel = traces.column_indexOfColumn("CombinedLinePoint1");
		for (int row = 0; row < TestProjects.Shots * TestProjects.Channels; row++)
		{
			assertEquals(TestProjects.shotStation(row / TestProjects.Channels), traces.getInt(row, point));
			assertEquals(row % TestProjects.Channels + 1, traces.getInt(row, channel));
		}
	}

	// the delay-time panel shows the histogram of a trace-table column: every trace in its bars
	@Test
	void delayTimePanelHistogramCountsEveryTrace() throws Exception
	{
		click(item(DelayTimeMenu.class, "panelItem"));
		DelayTimePanel panel = (DelayTimePanel)shown();
		Object row = ((List<?>)TestFields.field(panel, "rows")).get(0);
		int[] bars = ((com.BrasaLin.Refraction.RefractionCalculator.FftAmplitudeAttribute)TestFields.field(TestFields.field(row, "histogram"), "data")).importItem;
		assertEquals(TestProjects.Shots * TestProjects.Channels, java.util.Arrays.stream(bars).sum());
	}

	// the delay-time correction job grids the residuals of layer 1 at the stations; the delay-time grid gives the
	// stations the apparent velocity of the picks
	@Test
	void delayTimeCorrectionAndGridFromTheMenu() throws Exception
	{
		Files.writeString(dir.resolve("Line").resolve("DelayTimes.txt"), "0 5000 1500\n");
		model.getDelayTimeModel().inputColumn = TestProjects.PickColumn;
		click(item(MainMenuBuilder.class, "correctionItem"));
		DelayTimeTasksJobsTest.waitForActions();
		List<String> cells = Files.readAllLines(dir.resolve("Line").resolve("DelayGrid1.txt"));
		assertEquals(13, cells.size());
		click(item(MainMenuBuilder.class, "gridItem"));
		DelayTimeTasksJobsTest.waitForActions();
		Table_Abstract shots = model.shotTable();
		int velocity = shots.column_indexOfColumn(Pecos.getColNameVel(1));
		for (int row = 0; row < shots.row_count(); row++)
			assertTrue(shots.getDouble(row, velocity) > 1111 && shots.getDouble(row, velocity) < TestProjects.Velocity);
	}

	// the tomography menu's FWI panel keeps the model its tomography dialog names; the travel-time map fills the
	// project grid with the time of the first-arrival model (intercept 20 ms, 2000 m/s) at the offset asked for
	@Test
	void fwiPanelAndTravelTimeMapFromTheTomographyMenu() throws Exception
	{
		click(item(TomographyMenu.class, "fwiItem"));
		click((AbstractButton)TestFields.field(shown(), "tomographyButton"), dialog -> {
			try
			{
				((JTextField)TestFields.field(dialog, "nameField")).setText("Model1");
				((AbstractButton)TestFields.field(dialog, "okButton")).doClick();
			}
			catch (Exception e) { throw new RuntimeException(e); }
		});
		assertEquals("Model1", model.fwiModel().folderName());

		model.gridConversion().setOrigin(0, 0);
		model.gridConversion().setBinSize(100, 100);
		model.gridConversion().setBinCounts(12, 2);
		RefractionAnalysis.Cell cell = new RefractionAnalysis.Cell(500, 0);
		cell.offsets = new double[] { 100, 1100 };
		cell.values = new double[] { 70, 570 };
		cell.fit();
		model.getTimeModel().cells.add(cell);
		click(item(TomographyMenu.class, "travelTimeItem"));
		((JTextField)TestFields.field(shown(), "timeField")).setText("1000");
		click((AbstractButton)TestFields.field(shown(), "computeButton"));
		ExecutionFlags times = model.getTravelTimeGrid();
		assertEquals(12, times.numInline());
		for (float[] line : times.getValues())
			for (float time : line)
				assertEquals(520f, time, 0.01f);
	}
}
