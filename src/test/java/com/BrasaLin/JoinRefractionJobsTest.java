package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeMenu;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayValuesDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.MainMenuBuilder;
import com.BrasaLin.Windows.Refraction.DelayTime.ProcessingParamsDialog;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenu;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The picking, delay-time, hybrid GLI and tomography jobs, each run from its menu item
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

	// the hybrid window's new-project button makes the project's folder, which the window's list then shows
	@Test
	void newHybridProjectIsListedByTheWindow() throws Exception
	{
		click(item(HybridGliMenu.class, "openItem"));
		Object window = shown();
		click(TestFields.field(window, "newProjectButton"), dialog -> { find(dialog, JTextField.class).setText("Hybrid1"); dialog.setVisible(false); });
		DelayTimeTasksJobsTest.waitForActions();
		click(TestFields.field(window, "refreshButton"));
		assertEquals("Hybrid1", ((JComboBox<?>)TestFields.field(window, "directoryCombo")).getItemAt(0));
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

	// the tomography menu's FWI panel keeps the model its tomography dialog names
	@Test
	void fwiPanelFromTheTomographyMenu() throws Exception
	{
		click(item(TomographyMenu.class, "fwiItem"));
		click(TestFields.field(shown(), "tomographyButton"), dialog -> {
			try
			{
				((JTextField)TestFields.field(dialog, "nameField")).setText("Model1");
				((AbstractButton)TestFields.field(dialog, "okButton")).doClick();
			}
			catch (Exception e) { throw new RuntimeException(e); }
		});
		assertEquals("Model1", model.fwiModel().folderName());
	}

	// clicks the item and gives back the dialog of that class that it made: the dialog's content stops on a blank
	// layout name, so it is not shown, and the test fills its fields
	static <T> T made(AbstractButton item, Class<T> type) throws Exception
	{
		List<T> made = new ArrayList<T>();
		AWTEventListener adding = event -> {
			if (type.isInstance(event.getSource()))
				made.add(type.cast(event.getSource()));
		};
		Toolkit.getDefaultToolkit().addAWTEventListener(adding, AWTEvent.CONTAINER_EVENT_MASK);
		try { click(item); }
		finally { Toolkit.getDefaultToolkit().removeAWTEventListener(adding); }
		assertFalse(made.isEmpty(), type.getName());
		return made.get(0);
	}

	// OK of the delay-time parameters dialog (003) writes the delay time of each bin (here a trace each) at the
	// velocity of the picks' trend: half of pick - offset / 2000 m/s, 10 ms on the line, for the offsets from 140 m
	// to 640 m (the defaults); each shot here stands at the first receiver, so its offsets are whole stations. A bin
	// holds two traces, and one of them unpicked (the no-pick value) takes the delay of its picked partner
	@Test
	void processingParamsDialogWritesDelaysAtTheTrendVelocity() throws Exception
	{
		int inline = traces.column_append(Tools_Ensemble.InlineColumn, DataType.Int), pick = traces.column_indexOfColumn(TestProjects.PickColumn);
		int offset = traces.column_indexOfColumn(Tools_Ensemble.OffsetColumn);
		traces.column_append(Tools_Ensemble.CrosslineColumn, DataType.Int);
		for (long row = 0; row < traces.rowCount(); row++)
		{
			float x = 100f * (row % TestProjects.Channels);
			traces.putInt(row, inline, (int)row / 2);
			traces.putFloat(row, offset, x);
			traces.putFloat(row, pick, 20 + x / 2);
		}
		traces.putFloat(3, pick, EnsembleOps.NoPick);
		ProcessingParamsDialog dialog = made(item(MainMenuBuilder.class, "parametersItem"), ProcessingParamsDialog.class);
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				TestFields.<com.SoldeBex.Windows.Shared.ComboStringListWrapper>field(dialog, "columnCombo").setSelectedItem(TestProjects.PickColumn);
				TestFields.<JTextField>field(dialog, "nameField").setText("Delay");
			}
			catch (Exception e) { throw new RuntimeException(e); }
		});
		click(TestFields.field(dialog, "okButton"));
		int delay = traces.column_indexOfColumn("Delay"), inWindow = 0;
		for (long row = 0; row < traces.rowCount(); row++)
			if (traces.getFloat(row, offset) >= 140 && traces.getFloat(row, offset) <= 640)
			{
				assertEquals(10, traces.getFloat(row, delay), 0.01);
				inWindow++;
			}
		assertTrue(inWindow > 10);
	}

	// the edit button of a layer in the delay values dialog runs the velocity commands on the project's database (their
	// SQL is a hidden string, so blank) and re-reads its tables; the change is logged
	@Test
	void delayValuesDialogRunsTheVelocityCommands() throws Exception
	{
		Files.write(dir.resolve("layers.txt"), List.of("0 300 800", "300 2000 2000"));
		model.getDelayTimeFile().load(dir.resolve("layers.txt").toString());
		DelayValuesDialog dialog = made(item(DelayTimeMenu.class, "valuesItem"), DelayValuesDialog.class);
		List<AbstractButton> edit = TestFields.field(dialog, "editButtons");
		TestFields.<List<JTextField>>field(dialog, "valueFields").get(1).setText("2400");
		click(edit.get(1));
		assertEquals("Vel22400.0", lastHistoryLine());
	}
}
