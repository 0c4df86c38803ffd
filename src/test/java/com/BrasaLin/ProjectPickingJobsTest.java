/*
 * Drives the program's menus and panels against real project folders that TestProjects writes
 * under the fixture's folder dir, then checks the files and tables each job leaves behind. Menu
 * items are looked up by field name and clicked, and the consumers passed along handle the dialogs
 * those items open. line opens a project with its SEG-Y traces as the current model. row addresses
 * trace-table rows in the shot-major order the line is written in, and jobs whose output appears
 * later are awaited by polling with waitFor.
 */
package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.TestFields.field;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;
import com.BrasaLin.Windows.Refraction.Picking.PickPanel;
import com.BrasaLin.Windows.Refraction.Picking.PickingMenu;
import com.BrasaLin.Windows.Refraction.SegyImportDialog;
import com.BrasaLin.Windows.Shared.FileChooserWidget;
import com.BrasaLin.Windows.Shared.InputDialog;
import com.BrasaLin.Windows.Shared.StringListWidget;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

// A project is created and filled from the main window, and picks reach the picking panel, the trace
// table and the pick exports; then the rules these jobs rest on.
class ProjectPickingJobsTest extends Part002Fixture
{
	// the program before a project is opened
	static class NoProject extends RefractionModel
	{
		/**
		 * Registering itself as theModel makes getInstance return this empty model, so the File
		 * menu runs as it would with no project open.
		 */
		NoProject() { theModel = this; }
	}

	/**
	 * Reads the named item field off the PickingMenu and clicks it, passing each dialog handler on
	 * to click.
	 */
	@SafeVarargs
	final void clickPicking(String item, Consumer<JDialog>... answers) throws Exception
	{
		click(field(menu(PickingMenu.class), item), answers);
	}

	/**
	 * Points the program at dir, writes a 3-shot, 12-channel line with its SEG-Y file and files
	 * table, and opens it as the current project.
	 */
	RefractionModel line(String name) throws Exception
	{
		TestProjects.useProjectsFolder(dir);
		TestProjects.writeLineWithTraces(name);
		return TestProjects.open(name);
	}

	/**
	 * Traces are written shot by shot with 12 channels each, so shot 1, channel 3 is row 1 * 12 +
	 * 3 = 15.
	 */
	static int row(int shot, int channel) { return shot * TestProjects.Channels + channel; }

	@Test
	void aNewProjectIsOpenedAndItsImportDialogStopsAtTheHiddenFileTableName() throws Exception
	{
		TestProjects.useProjectsFolder(dir);
		new NoProject();
		// The input handler answers the name prompt with "Line2", so the created project takes
		// that name and gets its parameter file.
		click(menu(FileMenu.class).createItem, input("Line2"));
		RefractionModel project = RefractionModel.getInstance();
		assertEquals("Line2", project.projectName());
		assertTrue(project.isReady());
		assertTrue(new File(dir.toFile(), "Line2/" + RefractionModel.ParameterFile).isFile());

		File shots = TestProjects.segyShots(dir.resolve("shots.sgy").toFile());
		List<SegyImportDialog> seen = new ArrayList<SegyImportDialog>();
		// The handler fills the chooser and the file list with the written SEG-Y path and presses
		// OK; seen keeps the dialog so its accepted flag can be read after it closes.
		click(menu(MainMenu.class).importTraceItem, dialog -> {
			try
			{
				SegyImportDialog segy = (SegyImportDialog)dialog;
				seen.add(segy);
				((FileChooserWidget)field(segy, "fileChooser")).setPath(shots.getPath());
				((StringListWidget)field(segy, "fileList")).setItems(List.of(shots.getPath()), false);
				((AbstractButton)field(segy, "okButton")).doClick();
				segy.dispose();
			}
			catch (Exception e) { throw new RuntimeException(e); }
		});
		// the dialog reads the project's file table under a blank name (its project folder): nothing is queued
		assertFalse(seen.get(0).accepted);
		assertNull(project.getTraceData());
	}

	@Test
	void aPickMadeInThePickingPanelLandsInTheTraceTable() throws Exception
	{
		RefractionModel project = line("Line3");
		clickPicking("pickPanelItem");
		PickPanel panel = (PickPanel)shown();
		// Selecting index 1 loads shot station 102 into the panel; the broadcast runs on the event
		// thread because the panel's listeners update Swing components.
		SwingUtilities.invokeAndWait(() -> Messenger.broadcast(Messenger.Message.ShotSelected, null, 1));
		assertEquals(TestProjects.Channels, panel.getEnsemble().traceCount());
		assertTrue(panel.getEnsemble().trace(0).hasData());
		// Finds the pick-plot entry named PickColumn; if several match, the last one wins, and -1
		// means there is no such entry.
		int pick = -1;
		for (int p = 0; p < panel.getEnsemble().pickPlotData().size(); p++)
			if (panel.getEnsemble().pickPlotData().getEntry(p).name.equals(TestProjects.PickColumn))
				pick = p;
		// The index is copied into an effectively final local so the event-thread lambda below can
		// use it.
		int entry = pick;
		assertTrue(entry >= 0);
		JTable pickTable = field(field(panel, "pickTable"), "table");
		SwingUtilities.invokeAndWait(() -> pickTable.setRowSelectionInterval(entry, entry));
		// the chosen column stays chosen after each pick's refresh: the second pick and the delete land in it
		press(panel, KeyEvent.VK_P, 3, 123.0);
		// The second pick at trace 4 checks that the selection set at the start is still in place
		// after the first pick's refresh.
		press(panel, KeyEvent.VK_P, 4, 400.0);
		press(panel, KeyEvent.VK_DELETE, 5, 0);
		// Clearing the selection sets up the case where the pick at trace 6 has no column to write
		// into.
		SwingUtilities.invokeAndWait(() -> pickTable.clearSelection());
		press(panel, KeyEvent.VK_P, 6, 500.0);
		ITraceTable table = project.traceTable();
		int column = table.column_indexOfColumn(TestProjects.PickColumn);
		// The row is row(1, 3) = 15; the pick overwrites the written first break with 123.
		assertEquals(123f, table.getFloat(row(1, 3), column));
		assertEquals(400f, table.getFloat(row(1, 4), column));
		// The delete at trace 5 leaves -9999 in the pick column.
		assertEquals(-9999f, table.getFloat(row(1, 5), column));
		// with no column chosen a pick writes nothing
		assertEquals((float)TestProjects.firstBreakMs(1, 6), table.getFloat(row(1, 6), column), 1e-3);
		// Column 0 of every touched row still holds shot station 102, so the picks changed only
		// the pick column and did not shift rows.
		for (int c = 3; c <= 6; c++)
			assertEquals(TestProjects.shotStation(1), table.getInt(row(1, c), 0));
	}

	/**
	 * Builds a KEY_PRESSED event on the plot and passes it to the panel's pick handler together
	 * with the trace index and the time in ms. It runs on the event thread, and checked exceptions
	 * are wrapped because the Runnable cannot throw them.
	 */
	static void press(PickPanel panel, int key, int trace, double ms) throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				PlotPanel plot = field(panel, "plot");
				((PickHandler)field(panel, "pickHandler")).keyPressed(plot.getCanvas(), new KeyEvent(plot, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED), trace, ms);
			}
			catch (Exception e) { throw new RuntimeException(e); }
		});
	}

	@Test
	void theFileDirectoryAndColumnExportsWriteStationsLocationsAndPicks() throws Exception
	{
		TestProjects.useProjectsFolder(dir);
		TestProjects.writeLine("Line4");
		TestProjects.open("Line4");
		// The alternate and single-file exports each write one file; the directory export writes
		// one file per shot into folder, named after the shot station.
		File alt = dir.resolve("alt.txt").toFile(), file = dir.resolve("file.txt").toFile(), folder = Files.createDirectory(dir.resolve("shots")).toFile();
		clickPicking("exportFileAltItem", choose(alt));
		clickPicking("exportFileItem", choose(file));
		clickPicking("exportDirItem", choose(folder));
		File shot = new File(folder, TestProjects.shotStation(2) + ".txt");
		// The alternate file is complete at 36 lines (3 shots x 12 channels), and the shot file
		// for station 103 is complete at 12 lines, one per channel.
		Part001PickingMenuJobsTest.waitFor(() -> Files.readAllLines(alt.toPath()).size() == 36 && shot.isFile() && Files.readAllLines(shot.toPath()).size() == 12);
		// shot, its X and Y, receiver, its X and Y, offset, then the pick columns (the pick last)
		String[] words = Files.readAllLines(alt.toPath()).get(row(1, 4)).split(" ");
		assertEquals(List.of("" + TestProjects.shotStation(1), "" + TestProjects.shotX(1), "0.0", "" + TestProjects.receiverStation(4), "" + TestProjects.receiverX(4), "0.0"), List.of(words).subList(0, 6));
		assertEquals(TestProjects.firstBreakMs(1, 4), Double.parseDouble(words[words.length - 1]), 1e-3);
		List<String> lines = Files.readAllLines(file.toPath());
		// The first line is the shot header: station 101, X -50.0, Y 0.0, then 12, which equals
		// Channels.
		assertEquals(TestProjects.shotStation(0) + " " + TestProjects.shotX(0) + " 0.0 12", lines.get(0));
		assertTrue(lines.get(1).startsWith(TestProjects.receiverStation(0) + " "));
		words = Files.readAllLines(shot.toPath()).get(5).split(" ");
		assertEquals("" + TestProjects.receiverStation(5), words[0]);
		assertEquals(TestProjects.firstBreakMs(2, 5), Double.parseDouble(words[words.length - 1]), 1e-3);

		clickPicking("exportColumnItem", dialog -> {
			try
			{
				((JComboBox<?>)field(dialog, "columnCombo")).setSelectedItem(TestProjects.PickColumn);
				((AbstractButton)field(dialog, "okButton")).doClick();
			}
			catch (Exception e) { throw new RuntimeException(e); }
		});
		List<String> picks = Files.readAllLines(dir.resolve("Line4/" + RefractionModel.TraceFolder + "/" + TestProjects.PickColumn + ".txt"));
		// The column file has one value per trace-table row; row(2, 7) = 31 lies 350 from the
		// shot, so its value is 195 ms.
		assertEquals(TestProjects.firstBreakMs(2, 7), Double.parseDouble(picks.get(row(2, 7))), 1e-3);
	}

	@Test
	void theHeaderItemsCreateTheirColumnsFromTheTraceFiles() throws Exception
	{
		RefractionModel project = line("Line5");
		// option(0) picks the first choice in each item's dialog; after that, FFID0, Coords0 and
		// Coords2 exist in the trace table.
		clickPicking("ffidItem", option(0));
		clickPicking("coordsItem", option(0));
		ITraceTable table = project.traceTable();
		// Row(2, 6) = 30 reads FFID 3 (shot + 1), shot X 1050 and receiver X 600, all taken from
		// the SEG-Y trace headers.
		assertEquals(3, table.getInt(row(2, 6), table.column_indexOfColumn("FFID0")));
		assertEquals((float)TestProjects.shotX(2), table.getFloat(row(2, 6), table.column_indexOfColumn("Coords0")));
		assertEquals((float)TestProjects.receiverX(6), table.getFloat(row(2, 6), table.column_indexOfColumn("Coords2")));
	}

	@Test
	void theShotReceiverItemBuildsTheTraceTableWithinItsLimits() throws Exception
	{
		RefractionModel project = line("Line6");
		// farthest offset 500, shots 600 apart: the middle shot is left out
		clickPicking("shotReceiverItem", dialog -> {
			try
			{
				InputDialog limits = (InputDialog)dialog;
				limits.setText(0, "500");
				limits.setText(1, "600");
				// the blank layout constraint stops the constructor before the button gets its listener
				limits.actionPerformed(new java.awt.event.ActionEvent(field(limits, "okButton"), java.awt.event.ActionEvent.ACTION_PERFORMED, ""));
			}
			catch (Exception e) { throw new RuntimeException(e); }
		});
		// The table is built after the dialog closes, so the test polls until the new table has 11
		// rows.
		Part001PickingMenuJobsTest.waitFor(() -> {
			ITraceTable built = project.traceTable();
			return built != null && built.rowCount() == 11;
		});
		ITraceTable table = project.traceTable();
		int shot = table.column_indexOfColumn(RefractionModel.ShotTableName), offset = table.column_indexOfColumn(Tools_Ensemble.OffsetColumn);
		for (long row = 0; row < 11; row++)
		{
			// Shot X -50 reaches receivers at X 0 to 400 (5 traces within 500), and shot X 1050
			// reaches X 600 to 1100 (6 traces); so rows 0 to 4 are station 101 and rows 5 to 10
			// are station 103.
			assertEquals(row < 5 ? TestProjects.shotStation(0) : TestProjects.shotStation(2), table.getInt(row, shot));
			assertTrue(table.getFloat(row, offset) <= 500f);
		}
	}

	// the rules these jobs rest on: a missing trace-table column answers -1; opening a name that is not there keeps
	// the open project; a project without sparse gathers has a manager that is not valid; the import's coverage counts
	// the traces of each bin, and the tables it copies go under the names it sets
	@Test
	void rulesOfTheProjectAndItsTables() throws Exception
	{
		RefractionModel project = line("Line7");
		ITraceTable table = project.traceTable();
		assertEquals(-1, table.column_indexOfColumn("NoSuchColumn"));

		// The failed open must leave the already open Line7 project named, ready and with its 36
		// trace rows.
		assertThrows(Exception.class, () -> project.open("NoSuchProject", true));
		assertEquals("Line7", project.projectName());
		assertTrue(project.isReady());
		assertEquals(36, project.traceTable().rowCount());

		assertNotNull(project.getSparseCmpGatherManager());
		assertFalse(project.getSparseCmpGatherManager().valid());

		// Inline is row % 12 and crossline is 1, so there are 12 bins with one trace per shot in
		// each.
		int inline = table.column_append(Tools_Ensemble.InlineColumn, com.SoldeBex.Data.DataType.Int);
		int crossline = table.column_append(Tools_Ensemble.CrosslineColumn, com.SoldeBex.Data.DataType.Int);
		for (long row = 0; row < table.rowCount(); row++)
		{
			table.putInt(row, inline, (int)(row % TestProjects.Channels));
			table.putInt(row, crossline, 1);
		}
		// The new columns are written out before the coverage is rebuilt from the trace table.
		table.saveCurrentSection();
		project.rebuildCoverage();
		float total = 0, most = 0;
		// Cells that are NaN are skipped; the counts add up to 36 traces, and no bin holds more
		// than 3, one per shot.
		for (float[] bins : project.getHitGrid().getValues())
			for (float count : bins)
				if (!Float.isNaN(count))
				{
					total += count;
					most = Math.max(most, count);
				}
		assertEquals(36f, total);
		assertEquals(TestProjects.Shots, most);

		DatabaseConnection database = project.getDatabase();
		// With the table name set to ShotCopy, the shot table is created and filled under that
		// name, and all 3 shot rows come back from the query.
		database.setTableName("ShotCopy");
		database.createTable(project.shotTable());
		database.insertRows(project.shotTable(), 0);
		assertEquals(TestProjects.Shots, database.queryTable("ShotCopy", "SELECT * FROM ShotCopy", 0).row_count());
		Table_Abstract other = new Table_Memory();
		other.setName("Other");
		other.column_append("Value", com.SoldeBex.Data.DataType.Int);
		// Even though ShotCopy is still the name that was set, this table is found under its own
		// name, Other.
		database.createTable(other);
		assertTrue(database.tableExists("Other"));
	}
}
