/*
 * Tests single jobs of a refraction project against a small project written to a temporary folder
 * before each test. makeProject has Part002Fixture write the Line1 folder and opens it through a
 * RefractionModel subclass. It then keeps that model's trace table, so tests can read pick and
 * calibration columns by trace row. Each test drives one job, either through its own class or
 * through ProjectSession. It then checks the values the job leaves in the trace or station tables,
 * the session settings or files in the folder.
 */
package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Part002JobsTest
{
	/**
	 * JUnit gives each test its own empty folder, so the project written into it never carries
	 * over from one test to the next.
	 */
	@TempDir
	Path dir;
	RefractionModel model;
	/**
	 * Trace rows are addressed directly by index in the asserts below, so the expected values
	 * depend on the row order the fixture writes.
	 */
	ITraceTable traces;

	// a project of 2 shots and 3 receivers on a square, each shot recorded by each receiver
	static class Project extends RefractionModel
	{
		/**
		 * projectsPath and theModel are set before open(name, true), so the project named is
		 * looked up under the temporary folder and this instance is already in place while it
		 * opens.
		 */
		Project(Path projects, String name) throws Exception
		{
			projectsPath = projects.toString();
			theModel = this;
			open(name, true);
		}
	}

	/**
	 * Builds an in-memory station table whose first column is an Int named like the table,
	 * followed by X and Y as Doubles; row i gets number first + i and coordinates xy[i], so first
	 * = 1 with three points numbers them 1, 2, 3.
	 */
	static Table_Abstract stations(String name, double[][] xy, int first)
	{
		Table_Abstract table = new Table_Memory();
		table.setName(name);
		table.column_append(name, DataType.Int);
		table.column_append(VelocityModel.XColumn, DataType.Double);
		table.column_append(VelocityModel.YColumn, DataType.Double);
		for (int i = 0; i < xy.length; i++)
		{
			// row_increment appends a row and returns its index; the column indices 0, 1, 2 used
			// by the puts rely on the append order above.
			int row = table.row_increment();
			table.putInt(row, 0, first + i);
			table.putDouble(row, 1, xy[i][0]);
			table.putDouble(row, 2, xy[i][1]);
		}
		return table;
	}

	@BeforeEach
	void makeProject() throws Exception
	{
		// The files must exist before the Project constructor runs, because it opens the folder at
		// once.
		Part002Fixture.makeProject(new File(dir.toFile(), "Line1"));
		model = new Project(dir, "Line1");
		traces = model.traceData().traceTable();
	}

	@Test
	void picksImportedByFfidAndChannelAreExportedAgain() throws Exception
	{
		Path in = dir.resolve("in.txt"), out = dir.resolve("out.txt");
		// Each line holds an FFID, a channel and a time; only two of the three are expected to be
		// transferred, and the export then writes exactly those two back in the same format.
		Files.writeString(in, "1 2 120.5\n2 3 240.25\n7 1 99\n");
		assertEquals(2, new PickTransfer(false, TraceKey.FFID, true).transfer(in.toString()));
		// The first line's time landing on trace row 1 ties FFID 1, channel 2 to that row of the
		// project.
		assertEquals(120.5f, traces.getFloat(1, PickSession.pickColumn(traces, false)));
		assertEquals(2, new PickTransfer(true, TraceKey.FFID, true).transfer(out.toString()));
		assertEquals(List.of("1 2 120.5", "2 3 240.25"), Files.readAllLines(out));
	}

	@Test
	void calibrationIsZeroUpToThePositionThenFollowsTheSegments() throws Exception
	{
		// One segment: zero up to position 1000, then slope 2, so row 5's 2000 equals 2 × 1000.
		TraceCalibration2 one = new TraceCalibration2();
		one.position = 1000;
		one.slope = 2;
		one.apply(traces, null);
		int column = traces.column_indexOfColumn(TraceCalibration2.CalibrationColumn);
		assertEquals(0f, traces.getFloat(1, column));
		assertEquals(2000f, traces.getFloat(5, column));
		// MultiCalibration writes into the column TraceCalibration2 created, looked up once above,
		// so its values replace the single-segment ones.
		MultiCalibration multi = new MultiCalibration();
		multi.positions = new double[] { 1000, 3000, 4000 };
		multi.values = new double[] { 0, 100, 150 };
		multi.apply(traces, null);
		assertEquals(50f, traces.getFloat(2, column));
		assertEquals(200f, traces.getFloat(5, column));
	}

	@Test
	void shiftedPicksAreReadByShotAndReceiver() throws Exception
	{
		Path file = dir.resolve("picks.txt");
		Files.writeString(file, "11 501 100\n");
		TraceCommand command = new TraceCommand();
		command.fileName = file.toString();
		// The file's time 100 plus the shift 5 gives the 105 read at row 4, the trace of shot 11
		// and receiver 501; row 3 is another trace and keeps NoPick.
		command.shift = 5;
		assertTrue(command.execute(null));
		int pick = PickSession.pickColumn(traces, false);
		assertEquals(105f, traces.getFloat(4, pick));
		assertEquals(PickSession.NoPick, traces.getFloat(3, pick));
	}

	@Test
	void commandsSetAStationColumnInBothTables()
	{
		ProjectSession session = ProjectSession.get();
		// The queued command adds Vel1 with 2000 to the receiver and shot tables; running the same
		// name directly afterwards is expected to throw IllegalArgumentException.
		session.addCommand(new GenericObject("Vel1", "2000"));
		session.executeCommands();
		int column = model.receiverTable().column_indexOfColumn("Vel1");
		assertEquals(2000.0, model.receiverTable().getDouble(2, column));
		assertTrue(model.shotTable().column_exists("Vel1"));
		assertThrows(IllegalArgumentException.class, () -> session.execute("Vel1"));
	}

	@Test
	void theOutlineIsTheHullOfTheStations()
	{
		List<double[]> outline = ProjectSession.get().getOutline();
		assertEquals(4, outline.size());
		// The hull has four points, and (50, 50) is inside the stations without being one of its
		// vertices; the RangeFilter built from it contains that point but not (150, 50).
		assertTrue(outline.stream().noneMatch(p -> p[0] == 50 && p[1] == 50));
		RangeFilter polygon = new RangeFilter(outline);
		assertTrue(polygon.contains(50, 50));
		assertFalse(polygon.contains(150, 50));
	}

	@Test
	void processingSettingsAreKeptWithTheProject() throws Exception
	{
		ProjectSession.settings().double_put(ProcessingSettings.BinSize, 12.5);
		ProjectSession.get().saveSettings();
		// Dropping the current session means the 12.5 read back has to come through what
		// saveSettings wrote, and GridLoader.createGrid takes its inline bin size from the same
		// settings.
		ProjectSession.session = null;
		assertEquals(12.5, ProjectSession.settings().binSize());
		assertEquals(12.5, GridLoader.createGrid().inlineBinSize());
	}

	@Test
	void theDatabaseListsTheDistinctValuesOfAColumn() throws Exception
	{
		DataManager data = ProjectSession.get().getDataManager();
		// X values 1, 1 and 4 give two distinct values; they are sorted here because listValues'
		// order is not asserted.
		data.store(stations("Extra", new double[][] { { 1, 2 }, { 1, 3 }, { 4, 2 } }, 1), "Extra");
		assertEquals(List.of("1.0", "4.0"), data.listValues("Extra", VelocityModel.XColumn).stream().sorted().toList());
	}

	@Test
	void dictionaryEditsReachTheEntriesAndTheFile() throws Exception
	{
		DictionaryHolder holder = new DictionaryHolder();
		holder.dictionary.addDefaultEntries();
		Segy_Dictionary.Entry entry = holder.dictionary.getEntry("Segy", "FieldRecord");
		EntryFieldRow row = new EntryFieldRow(null, "");
		row.setEntry(entry);
		// One editor sets position, flag and value; a second sets scale through an action event,
		// as pressing Enter in the field would.
		row.positionField.setText("12");
		row.flagBox.setSelected(false);
		row.valueField.setText("7");
		row.applyChanges();
		EntryRow editor = new EntryRow(null);
		editor.bind(entry);
		editor.scaleBox.setText("0.5");
		editor.scaleBox.postActionEvent();
		String file = dir.resolve("d.sgyd").toString();
		// setFileName is expected to write the file, since a fresh dictionary opened on it reads
		// back all four edits.
		holder.dictionary.setFileName(file);
		Segy_Dictionary read = new Segy_Dictionary();
		read.setOpenFileName(file);
		Segy_Dictionary.Entry back = read.getEntry("Segy", "FieldRecord");
		assertEquals(12, back.position);
		assertFalse(back.flag);
		assertEquals(7.0, back.value);
		assertEquals(0.5, back.scale);
	}

	@Test
	void queuedTasksStopAtTheFirstFailure() throws Exception
	{
		Path file = dir.resolve("picks.txt");
		Files.writeString(file, "10 500 80\n");
		TraceCommand missing = new TraceCommand(), good = new TraceCommand();
		missing.fileName = dir.resolve("none.txt").toString();
		good.fileName = file.toString();
		TaskQueue queue = ProjectSession.get().taskQueue();
		queue.add(missing);
		queue.add(good);
		// The first task names a file that does not exist, so it fails; runAll returns false, and
		// row 0 keeps NoPick, which shows the second task's pick line was never applied.
		assertFalse(queue.runAll(new RayTraceBuilder(), ProjectSession.get()));
		assertEquals(TaskState.FinishedFailure, missing.state);
		assertEquals(PickSession.NoPick, traces.getFloat(0, PickSession.pickColumn(traces, false)));
	}
}
