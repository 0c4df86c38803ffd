/*
 * Drives the jobs behind the main window's menus through Part002Fixture, which provides an opened
 * Line1 project with its model, traces and folder. A test finds a menu or handler by class with
 * menu and clicks an item. It answers whatever dialog appears with a handler such as fields,
 * input, option, yes, choose or a lambda. It then checks the window shown or the state left in the
 * model's tables and parameters, the ProjectSession settings or the folder's files. Tests that
 * change process-wide state restore it: expert mode is toggled back, and RunFileManager's instance
 * is cleared at both ends of the batch job test.
 */
package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.ExceptionMonitorEntry;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

// Jobs of the menus in the main window
class Part002MenuJobsTest extends Part002Fixture
{
	/**
	 * Returns a dialog handler that records each dialog it receives and disposes it. The test can
	 * then assert on the dialog's type or contents after the click, and no dialog is left open.
	 */
	static Consumer<JDialog> keep(List<JDialog> seen)
	{
		return dialog -> { seen.add(dialog); dialog.dispose(); };
	}

	@Test
	void importingTracesOpensTheSegyImportDialog() throws Exception
	{
		List<JDialog> seen = new ArrayList<JDialog>();
		click(menu(MainMenu.class).importTraceItem, keep(seen));
		assertInstanceOf(com.BrasaLin.Windows.Refraction.SegyImportDialog.class, seen.get(0));
	}

	// the items name SettingsWindow's mode by hidden strings (MainMenu.java:381-394), all blank: the window can't
	// tell them apart, so none changes the file chosen and each reports the stop
	@Test
	void theSessionAndShotItemsStopOnTheirBlankModeNamesAndChangeNoFile() throws Exception
	{
		model.parameters().bool_put(RefractionModel.Advanced, true);
		MainMenu menu = menu(MainMenu.class);
		// The shot station file's bytes are read once, and after each item runs the file must
		// still match them byte for byte.
		File stations = dir.resolve("Line1").resolve(RefractionModel.ShotTableName).toFile();
		byte[] before = Files.readAllBytes(stations.toPath());
		for (JMenuItem item : new JMenuItem[] { menu.importShotItem, menu.openSessionItem, menu.saveSessionItem, menu.exportTraceItem })
		{
			// The newest monitor entry before the click is remembered, so the loop below scans
			// only entries added after it, newest first, and stops on reaching it.
			ExceptionMonitorEntry last = ExceptionMonitor.instance().getEntry(ExceptionMonitor.instance().size() - 1);
			click(item);
			SettingsWindow window = (SettingsWindow)shown();
			// Filling the path and pressing run both happen on the event thread, and invokeAndWait
			// holds the test until the run returns.
			SwingUtilities.invokeAndWait(() -> { window.pathField.setText(stations.getPath()); window.runButton.doClick(); });
			assertArrayEquals(before, Files.readAllBytes(stations.toPath()));
			boolean reported = false;
			for (int i = ExceptionMonitor.instance().size() - 1; i >= 0 && ExceptionMonitor.instance().getEntry(i) != last; i--)
				reported |= String.valueOf(ExceptionMonitor.instance().getEntry(i).getException().getMessage()).startsWith("SettingsWindow");
			assertTrue(reported);
		}
	}

	@Test
	void helpAndAboutWindowsOpen() throws Exception
	{
		MainMenu menu = menu(MainMenu.class);
		// zoomInItem shows a HelpWindow and zoomOutItem an AboutWindow, while MainMenuBar's
		// windowItemA opens an AboutDialog instead.
		click(menu.zoomInItem);
		assertInstanceOf(HelpWindow.class, shown());
		click(menu.zoomOutItem);
		assertInstanceOf(AboutWindow.class, shown());
		List<JDialog> seen = new ArrayList<JDialog>();
		click(menu(MainMenuBar.class).windowItemA, keep(seen));
		assertInstanceOf(AboutDialog.class, seen.get(0));
	}

	// the help window, shown as not closable, stays
	@Test
	void resetReadsTheStationsAgainAndClearClosesTheProject() throws Exception
	{
		MainMenu menu = menu(MainMenu.class);
		// The extra shot row exists only in memory; reset, answered yes, rereads the stations and
		// brings the count back to the 2 on disk.
		model.shotTable().row_increment();
		click(menu.resetItem, yes());
		assertEquals(2, model.shotTable().row_count());
		click(menu.zoomInItem);
		click(menu.clearItem, yes());
		assertFalse(model.isReady());
		assertInstanceOf(HelpWindow.class, shown());
	}

	@Test
	void modelledPicksAreShiftedAndClippedByTheEditor() throws Exception
	{
		MainMenu menu = menu(MainMenu.class);
		// Modelling with the fields 2000 and 10 puts 510 at row 1. The editor's fields 5, 0 and
		// 1000 shift that pick to 515 and leave row 5 at NoPick.
		click(menu.pickModelAItem, fields("2000", "10"));
		int pick = PickSession.pickColumn(traces, false);
		assertEquals(510f, traces.getFloat(1, pick));
		click(menu.pickEditorItem, fields("5", "0", "1000"));
		assertEquals(515f, traces.getFloat(1, pick));
		assertEquals(PickSession.NoPick, traces.getFloat(5, pick));
	}

	@Test
	void aNewPickColumnIsModelledOverAnOffsetRangeAndWritten() throws Exception
	{
		MainMenu menu = menu(MainMenu.class);
		// The new column Second starts with NoPick at row 0. Modelling over offsets 1500 to 2500
		// then fills only some traces, and the export writes a single line for shot 10 and
		// receiver 502.
		click(menu.pickColumnItem, input("Second"));
		assertEquals(PickSession.NoPick, traces.getFloat(0, traces.column_indexOfColumn("Second")));
		click(menu.pickModelBItem, fields("1000", "0", "1500", "2500"));
		File out = dir.resolve("picks.txt").toFile();
		click(menu.pickMenuItem, choose(out));
		assertEquals(List.of("10 502 2000.0"), Files.readAllLines(out.toPath()));
	}

	@Test
	void thePointTableSetsTheSelectionPolygon() throws Exception
	{
		MainMenu menu = menu(MainMenu.class);
		// The three points form a right triangle with legs on the axes. (20, 20) lies inside it,
		// and (80, 80) lies past the hypotenuse x + y = 100, so it is outside.
		click(menu.reportItem, dialog -> {
			for (double[] p : new double[][] { { 0, 0 }, { 100, 0 }, { 0, 100 } })
				menu.pointTable.addPoint(p[0], p[1]);
			menu.pointTable.okButton.doClick();
		});
		assertTrue(ProjectSession.get().getRangeFilter().contains(20, 20));
		assertFalse(ProjectSession.get().getRangeFilter().contains(80, 80));
	}

	@Test
	void preferencesSetTheUnitsTheIntervalAndTheProjectSettings() throws Exception
	{
		MainMenuBar menu = menu(MainMenuBar.class);
		// Answering with the pane's first option switches the model to feet. The interval field
		// 5000 is then expected to leave 1000 in the shared parameter tree under the empty key,
		// not the value typed.
		click(menu.windowItemF, dialog -> pane(dialog).setValue(pane(dialog).getOptions()[0]), option(0));
		assertTrue(model.units_feet());
		click(menu.intervalItem, fields("5000"));
		assertEquals(1000, SharedApplicationData.singleton().getParameterTree().int_get("", 300));
		model.parameters().string_put("Server", "a");
		// The table row whose first column reads Server gets b in its second column; confirming
		// with option 0 writes it back to the project parameters.
		click(menu.windowItemG, dialog -> {
			JTable table = find(dialog, JTable.class);
			for (int row = 0; row < table.getRowCount(); row++)
				if (table.getValueAt(row, 0).equals("Server"))
					table.setValueAt("b", row, 1);
			pane(dialog).setValue(0);
		});
		assertEquals("b", model.parameters().string_get("Server", ""));
	}

	@Test
	void aNamedTableIsShownWithItsSummary() throws Exception
	{
		// Opening the table named Shot gives three tabs; in the summary, row 1 describes the X
		// column, and its third column reads 100.0.
		click(menu(MainMenuBar.class).windowItemD, input("Shot"));
		ConflictTabbedPane pane = (ConflictTabbedPane)shown();
		assertEquals(3, pane.getTabCount());
		JTable summary = find(pane.summaryPanel, JTable.class);
		assertEquals(VelocityModel.XColumn, summary.getValueAt(1, 0));
		assertEquals(100.0, summary.getValueAt(1, 2));
	}

	@Test
	void theProjectIsCopiedToAChosenFolder() throws Exception
	{
		File target = dir.resolve("copy").toFile();
		target.mkdirs();
		// The copy lands as a Line1 sub-folder of the chosen folder, which is recognised by its
		// parameter file.
		click(menu(MainMenuBar.class).projectItemU, choose(target));
		assertTrue(new File(target, "Line1/" + RefractionModel.ParameterFile).isFile());
	}

	@Test
	void dataWindowsListTheTracesOrThePickedOnes() throws Exception
	{
		ToolMenu menu = menu(ToolMenu.class);
		int pick = PickSession.pickColumn(traces, true);
		// With only row 4 given a pick of 120, the first window lists one row showing that value,
		// and the second lists all 6 traces.
		traces.putFloat(4, pick, 120f);
		List<JDialog> seen = new ArrayList<JDialog>();
		click(menu.tracesItem, keep(seen));
		click(menu.traceDataItem, keep(seen));
		assertEquals(1, find(seen.get(0), JTable.class).getRowCount());
		assertEquals("120.0", find(seen.get(0), JTable.class).getValueAt(0, pick));
		assertEquals(6, find(seen.get(1), JTable.class).getRowCount());
	}

	@Test
	void expertModeIsSwitchedOnAndOff() throws Exception
	{
		ToolMenu menu = menu(ToolMenu.class);
		boolean before = SharedApplicationData.ExpertMode;
		// The item is clicked twice, so the flag ends as it began and later tests see the original
		// mode.
		click(menu.expertModeItem);
		assertEquals(!before, SharedApplicationData.ExpertMode);
		click(menu.expertModeItem);
		assertEquals(before, SharedApplicationData.ExpertMode);
	}

	@Test
	void theResultsOverviewShowsTheHistory() throws Exception
	{
		ResultsMenu menu = menu(ResultsMenu.class);
		// The added line must come out as the overview's last line once the item shows its frame.
		model.getHistory().add("run 1");
		click(menu.firstItem);
		assertTrue(ResultsOverview.instance().frame.isShowing());
		assertEquals("run 1", ResultsOverview.instance().lines.lastElement());
	}

	@Test
	void batchProcessingKeepsItsOptions() throws Exception
	{
		ProjectSession.settings().int_put(ProcessingSettings.VelocityCount, 1);
		model.ensureShotColumn("Vel1", 2000.0);
		click(menu(ResultsMenu.class).printItem, dialog -> {
			find(dialog, JTextField.class).setText("40");
			pane(dialog).setValue(0);
		});
		// The dialog's value is applied by a queued task, so waitForTasks must return before
		// LaserFrequency is read.
		waitForTasks();
		assertEquals(40.0, model.parameters().double_get("LaserFrequency", 0.0));
	}

	@Test
	void theAnalysisWindowSettingsAreKept() throws Exception
	{
		model.parameters().bool_put(RefractionModel.BatchMode, true);
		// With batch mode set, the fields 3000, 10, 100 and 900 are kept under the AnalysisWindow
		// tree; WindowStep reads 25 rather than the 10 typed, and EndValue keeps 900.
		click(menu(ToolsMenu.class).settingsItem, fields("3000", "10", "100", "900"));
		ParameterTree window = model.parameters().ParameterTree_get(ProjectSession.AnalysisWindow);
		assertEquals(3000.0, window.double_get("WindowLength", 0.0));
		assertEquals(25.0, window.double_get("WindowStep", 0.0));
		assertEquals(900.0, window.double_get("EndValue", 0.0));
	}

	@Test
	void anotherProjectIsOpened() throws Exception
	{
		// Line2 is written beside Line1. The same model follows each switch: first launchItem
		// opens Line2 by name, then the open view selects Line1 on the event thread and opens it.
		makeProject(dir.resolve("Line2").toFile());
		click(menu(MainMenuBar2.class).launchItem, input("Line2"));
		assertEquals("Line2", model.projectName());
		click(menu(FileMenu.class).openItem);
		OpenProjectView view = (OpenProjectView)shown();
		SwingUtilities.invokeAndWait(() -> { view.projects.setSelectedValue("Line1", false); view.open(); });
		assertEquals("Line1", model.projectName());
	}

	@Test
	void theDatumTimeIsTheTimeFromTheDatumLessTheLayerTimes() throws Exception
	{
		ProjectSession.settings().int_put(ProcessingSettings.LayerCount, 1);
		// Every station gets Elev0 100, Elev1 60 and CwVel0 1000. The expected 30 matches (200 −
		// 60) / 2000 s = 70 ms less (100 − 60) / 1000 s = 40 ms.
		for (String[] column : new String[][] { { "Elev0", "100" }, { "Elev1", "60" }, { "CwVel0", "1000" } })
		{
			model.ensureShotColumn(column[0], Double.parseDouble(column[1]));
			model.ensureReceiverColumn(column[0], Double.parseDouble(column[1]));
		}
		click(menu(VelocityMenu.class).processItem, fields("Datum", "200", "2000"));
		assertEquals(30.0, model.shotTable().getDouble(1, model.shotTable().column_indexOfColumn("Datum")), 1e-9);
		assertEquals(30.0, model.receiverTable().getDouble(2, model.receiverTable().column_indexOfColumn("Datum")), 1e-9);
	}
	@Test
	void theForwardModelKeepsItsParameters() throws Exception
	{
		// No field is edited, so Range 200 and Enabled true are what the dialog itself stores
		// under ForwardModel.Key.
		click(menu(VelocityMenu.class).runItem, option(0));
		ParameterTree forward = model.parameters().ParameterTree_get(ForwardModel.Key);
		assertEquals(200.0, forward.double_get("Range", 0.0));
		assertTrue(forward.bool_get("Enabled", false));
	}

	@Test
	void velocityOptionsAndPicksAreEdited() throws Exception
	{
		VelocityMenu menu = menu(VelocityMenu.class);
		// The fields 12.5, 3 and 40 give bin size 12.5 and three layers, but the velocity count
		// comes out as Ensemble.MaxDelayLayers rather than 40.
		click(menu.dialogItem, fields("12.5", "3", "40"));
		assertEquals(12.5, ProjectSession.settings().binSize());
		assertEquals(3, ProjectSession.settings().layers().count());
		assertEquals(Ensemble.MaxDelayLayers, ProjectSession.settings().velocities().count());
		int pick = PickSession.pickColumn(traces, true);
		traces.putFloat(2, pick, 50f);
		// The picked trace row 2 appears as row 0 of the picks table; editing that cell to 75
		// writes back to trace row 2 before the dialog is disposed.
		click(menu.picksItem, dialog -> { find(dialog, JTable.class).setValueAt("75", 0, pick); dialog.dispose(); });
		assertEquals(75f, traces.getFloat(2, pick));
	}

	// the plugin that the batch job test runs
	public static class CountingPlugin extends PluginTask
	{
		/**
		 * volatile, so the test thread polling below sees the increment made wherever the job
		 * runs.
		 */
		static volatile int runs;
		@Override public String getTaskName() { return "count"; }
		@Override public void run() { runs++; }
		@Override public void cleanup() { }
	}

	@Test
	void aLaunchedBatchJobRunsAndIsListed() throws Exception
	{
		// RunFileManager's instance is cleared and pointed at the temporary folder, so job entries
		// are written there; it is cleared again at the end so that later tests build their own.
		RunFileManager.instance = null;
		RunFileManager.getInstance().setCustomHome(dir.toString());
		ToolMenu menu = menu(ToolMenu.class);
		click(menu.launchItem, input(CountingPlugin.class.getName()));
		String job = RunFileManager.getInstance().listEntries().get(0);
		assertEquals(TaskState.Pending, RunFileManager.getInstance().findEntry(job).getState());
		click(menu.startItem);
		// The test polls for at most 200 pauses until the job reaches FinishedSuccess; the report
		// panel then shows that state as text in row 0, column 1.
		for (int i = 0; i < 200 && RunFileManager.getInstance().findEntry(job).getState() != TaskState.FinishedSuccess; i++)
			pause();
		assertEquals(1, CountingPlugin.runs);
		click(menu.reportItem);
		assertEquals(TaskState.FinishedSuccess.toString(), ((ReportPanel)shown()).table.getValueAt(0, 1));
		RunFileManager.instance = null;
	}
}
