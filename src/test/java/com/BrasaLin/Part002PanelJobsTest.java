/*
 * Checks the panels that the main window's menu items open. It covers which panel class each item
 * shows and which tabs remain after the close-all item. It also checks single panels: the export
 * tasks, the query histogram, the layer table's rules, the database type, name checks, the
 * viewer's shot and the basemap outline. Swing edits run inside invokeAndWait, so they complete on
 * the event thread before the asserts read the result.
 */
package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

// Jobs of the panels that the main window's menus open
class Part002PanelJobsTest extends Part002Fixture
{
	// items that open a panel in the main window; the tool menu's sub-item closes them all but
	// those shown as not closable
	@Test
	void menuItemsOpenTheirPanels() throws Exception
	{
		MainMenuBar bar = menu(MainMenuBar.class);
		ToolMenu tools = menu(ToolMenu.class);
		SettingsMenu settings = menu(SettingsMenu.class);
		MainMenuHandler handler = menu(MainMenuHandler.class);
		ShotMenuHandler shots = menu(ShotMenuHandler.class);
		// Each pair is an item and the panel class that shown() must return right after that
		// item's click.
		Object[][] items = {
			{ bar.viewItemL, ViewPanelA.class }, { bar.viewItemO, ViewPanelB.class }, { bar.viewItemM, ViewPanelC.class },
			{ bar.windowItemR, ViewPanelD.class }, { bar.recentItemD, ViewPanelE.class }, { bar.recentItemE, ViewPanelF.class },
			{ bar.windowItemC, ViewPanelG.class }, { bar.viewItemN, ViewPanelH.class }, { bar.windowItemB, ViewPanelI.class },
			{ bar.windowItemY, ViewPanelJ.class }, { bar.viewItemI, ViewPanelK.class }, { bar.recentItemF, ViewPanelL.class },
			{ tools.viewerItem, ViewerPanel.class }, { tools.toolPanelItem, ToolPanel.class }, { tools.picksItem, PicksPanel.class },
			{ tools.reportItem, ReportPanel.class }, { settings.firstItem, Flags3.class }, { settings.secondItem, SettingsPanel2.class },
			{ handler.settingsItem, MainPanel.class }, { menu(com.BrasaLin.WindowMenu.class).firstItem, ComponentWindow.class },
			{ menu(ComponentMenu.class).showItem, ComponentView.class }, { menu(NgbMenu.class).ngbItem, ParentWidget.class },
			{ menu(VelocityMenu.class).componentItem, VelocityComponent.class }, { shots.processingItem, ProcessingPanel.class },
			{ shots.exportItem, ExportPanel.class }, { shots.traceDisplayItem, TraceDisplayPanel.class } };
		for (Object[] item : items)
		{
			click((javax.swing.AbstractButton)item[0]);
			assertEquals(item[1], shown().getClass());
		}
		// After the sub-item, the main frame's tabbed pane must hold exactly these five panel
		// classes, in tab order.
		click(tools.subItem);
		javax.swing.JTabbedPane tabs = find(frame.getContentPane(), javax.swing.JTabbedPane.class);
		java.util.List<Class<?>> left = new java.util.ArrayList<Class<?>>();
		for (int i = 0; i < tabs.getTabCount(); i++)
			left.add(tabs.getComponentAt(i).getClass());
		assertEquals(java.util.List.of(ViewPanelA.class, ViewPanelB.class, ViewPanelC.class, ViewPanelH.class, ViewPanelJ.class), left);
	}

	// each task of the export panel runs on the open project and leaves its files in place (CsvExportTask,
	// which first deletes the project folder + a blank hidden sub-folder name, is not listed); each stops at a blank
	// hidden name and is marked failed (SegyExportTask's file is the project folder), its message closed
	@Test
	void theExportPanelsTasksLeaveTheProjectInPlace() throws Exception
	{
		click(menu(ShotMenuHandler.class).exportItem);
		File project = dir.resolve("Line1").toFile();
		// Entry names from before the tasks run; each must still be present afterwards, though new
		// files may be added.
		List<String> files = List.of(project.list());
		AtomicBoolean done = new AtomicBoolean();
		// Until done is set, this thread polls for a showing dialog and disposes it on the event
		// thread, so message dialogs from failing tasks cannot block the clicks made through
		// invokeAndWait.
		Thread closer = new Thread(() -> {
			for (JDialog dialog; !done.get(); pause())
				if ((dialog = showingDialog()) != null)
					SwingUtilities.invokeLater(dialog::dispose);
		});
		closer.start();
		java.util.ArrayList<TaskState> states = new java.util.ArrayList<TaskState>();
		// Every component of the export panel is cast to a button and clicked; once the tasks
		// finish, the state of the queue's entry at index 0 is recorded.
		for (Component button : ((ExportPanel)shown()).getComponents())
		{
			SwingUtilities.invokeAndWait(((AbstractButton)button)::doClick);
			waitForTasks();
			states.add(ProjectSession.get().taskQueue().get(0).state);
		}
		// The empty invokeAndWait flushes events already queued, including any dispose the closer
		// posted, before the closer is told to stop.
		SwingUtilities.invokeAndWait(() -> { });
		done.set(true);
		closer.join();
		assertTrue(List.of(project.list()).containsAll(files), List.of(project.list()).toString());
		// Four copies means the panel holds exactly four buttons, and each task ends as failed.
		assertEquals(java.util.Collections.nCopies(4, TaskState.FinishedFailure), states);
	}

	// the receivers' X (100.0, 0.0, 50.0) counted by the number of their last character (the row's default
	// grouping: suffix, length 1), all 0, in 5 bins
	@Test
	void theQueryPanelCountsAColumnInBins() throws Exception
	{
		click(menu(ToolMenu.class).componentItem);
		QueryPanel panel = (QueryPanel)shown();
		SummaryPanel row = panel.rows.get(0);
		// The receivers' X column is chosen with 5 bins; the counts must total 3, one per
		// receiver, and the history gets a line naming the column.
		SwingUtilities.invokeAndWait(() -> {
			row.comboWrapper.setSelectedItem(RefractionModel.ReceiverTableName + "." + VelocityModel.XColumn);
			row.textField.setText("5");
			row.actionButton.doClick();
		});
		assertEquals(3, java.util.Arrays.stream(row.model.histogram.counts).sum());
		assertTrue(lastHistoryLine().endsWith(RefractionModel.ReceiverTableName + "." + VelocityModel.XColumn + " [3, 0, 0, 0, 0]"));
	}

	@Test
	void theLayerTableKeepsItsRules() throws Exception
	{
		click(menu(MainMenuHandler.class).settingsItem);
		JTable table = find(shown(), JTable.class);
		// Row 1 is set to UpholeSurvey and its flag switched off and then on. The table turns row
		// 1 back to Refracting with its flag false, while row 0 keeps UpholeSurvey.
		SwingUtilities.invokeAndWait(() -> {
			table.setValueAt(RowState.UpholeSurvey, 1, 1);
			table.setValueAt(false, 1, 2);
			table.setValueAt(true, 1, 2);
			table.setValueAt(RowState.UpholeSurvey, 0, 1);
		});
		assertEquals(RowState.Refracting, table.getValueAt(1, 1));
		assertEquals(false, table.getValueAt(1, 2));
		assertEquals(RowState.UpholeSurvey, table.getValueAt(0, 1));
	}

	@Test
	void theChosenDatabaseTypeIsKept() throws Exception
	{
		click(menu(SettingsMenu.class).secondItem);
		DbTypeComboBox box = find(shown(), DbTypeComboBox.class);
		SwingUtilities.invokeAndWait(() -> box.setSelectedItem(DbType.CSV.name()));
		// InputOwner's instance is shared, so SQLite is set back afterwards for the tests that
		// follow.
		assertEquals(DbType.CSV, InputOwner.getInstance().getDbType());
		InputOwner.getInstance().setDbType(DbType.SQLite);
	}

	@Test
	void namePagesCheckTheNames() throws Exception
	{
		MainMenuBar bar = menu(MainMenuBar.class);
		click(bar.windowItemB);
		ViewPanelI identifier = (ViewPanelI)shown();
		click(bar.viewItemN);
		ViewPanelH name = (ViewPanelH)shown();
		boolean[] complete = new boolean[5];
		// ab and a-b c are rejected and Line7 accepted. The name page rejects an empty name and
		// accepts Grid, which it copies into its settings.
		SwingUtilities.invokeAndWait(() -> {
			identifier.inputField.setText("ab");
			complete[0] = identifier.isComplete();
			identifier.inputField.setText("a-b c");
			complete[1] = identifier.isComplete();
			identifier.inputField.setText("Line7");
			complete[2] = identifier.isComplete();
			name.nameField.setText("");
			complete[3] = name.isComplete();
			name.nameField.setText("Grid");
			complete[4] = name.isComplete();
		});
		assertArrayEquals(new boolean[] { false, false, true, false, true }, complete);
		assertEquals("Grid", name.settings.name);
	}

	@Test
	void theViewerShowsTheSelectedShot() throws Exception
	{
		click(menu(ToolMenu.class).viewerItem);
		ViewerPanel viewer = (ViewerPanel)shown();
		// The status shows the shot and its trace count: first 10 with 3 traces, then 11 after the
		// shot-selected broadcast.
		assertEquals("10: 3", viewer.view.statusPanel.getText());
		SwingUtilities.invokeAndWait(() -> Messenger.broadcastShotSelected(this, 11));
		assertEquals("11: 3", viewer.view.statusPanel.getText());
		assertEquals(3, viewer.view.getEnsemble().traceCount());
	}

	@Test
	void theBasemapDrawsTheOutlineOfTheStations() throws Exception
	{
		click(menu(NgbMenu.class).ngbItem);
		ParentWidget map = (ParentWidget)shown();
		// The view's first layer is the outline layer; its 4 points match the hull size that the
		// outline test in Part002JobsTest expects.
		MapLayer outline = (MapLayer)map.basemap.plotCanvas.getView().layers.get(0);
		assertEquals(4, outline.outline.size());
	}
}
