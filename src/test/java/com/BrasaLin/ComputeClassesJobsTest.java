package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.TestFields.field;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.DatabaseConnection_CSV;
import com.BrasaLin.Refraction.HybridGLI.HybridGLIRunner;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackCollection;
import com.BrasaLin.Stack.StackLocation;
import com.BrasaLin.Windows.ASCII.AsciiHeaderFormat;
import com.BrasaLin.Windows.ASCII.DataTableEditor;
import com.BrasaLin.Windows.ASCII.TextViewPanel;
import com.BrasaLin.Windows.LWRS.VelocityAnalysisPanel;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliMenu;
import com.BrasaLin.Windows.Refraction.HybridGliDt.HybridGliSplitPane;
import com.BrasaLin.Windows.Refraction.Tomography.EikonalRunner;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyMenu;
import com.BrasaLin.Windows.Refraction.Tomography.TomographyPanel;
import com.BrasaLin.Windows.Stack.StackMenu;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The computing classes behind the velocity analysis, tomography, hybrid shifts, CSV database, text view, batch jobs,
// grids, query panel and term solver, run from the windows that reach them on the line project of TestProjects
// (3 shots x 12 channels, first break at 20 ms + offset / 2000 m/s)
class ComputeClassesJobsTest extends Part002Fixture
{
	@BeforeEach
	void openLine() throws Exception
	{
		model = TestProjects.openLine(dir, false);
	}

	// A stack line of a profile per shot: its files can't be read (the hidden file mode of SeismicLine.readTraceData), so
	// each profile's gather is made here: traces 25 m apart whose 30 Hz wavelet starts at the line's first break
	static class Line extends SeismicLine
	{
		static final double Spacing = 25;

		Line(String path) throws Exception
		{
			super(path, 0, 0, 0, 0, 1, 1);
			for (int s = 0; s < TestProjects.Shots; s++)
			{
				Station station = new Station();
				station.traceCount = TestProjects.Channels;
				entries.add(station);
			}
		}

		@Override
		public void readTrace(int index, Ensemble e)
		{
			e.clearTraces(false);
			for (int c = 0; c < TestProjects.Channels; c++)
			{
				float[] samples = new float[TestProjects.Samples];
				double first = TestProjects.Intercept + 10 * index + 1000 * c * Spacing / TestProjects.Velocity;
				for (int n = 0; n < samples.length; n++)
				{
					double after = (n * TestProjects.SampleMs - first) / 1000;
					samples[n] = after < 0 ? 0 : (float)(Math.sin(2 * Math.PI * 30 * after) * Math.exp(-after / 0.05));
				}
				EnsembleTrace trace = e.addTrace();
				trace.data().insertArray(samples, samples.length);
				trace.data().setSampleInterval(TestProjects.SampleMs);
			}
		}
	}

	// the velocity analysis (stack menu) computes each profile's semblance over the velocities of its form; the
	// peak of every profile lies at the line's velocity, and the semblance message reaches the panel
	@Test
	void velocityAnalysisPeaksAtTheLineVelocity() throws Exception
	{
		Line line = new Line(new File(dir.toFile(), "Stack").getPath());
		StackCollection stacks = RefractionModel.getInstance().getStackCollection();
		ArrayList<SeismicLine> lines = field(stacks, "stacks");
		lines.add(line);
		click(field(menu(StackMenu.class), "lwrsItem"));
		VelocityAnalysisPanel panel = (VelocityAnalysisPanel)shown();
		// heard after the panel, which registered first
		CountDownLatch recomputed = new CountDownLatch(1);
		Messenger.singleton().addListener((message, sender, data) -> {
			if (message == Messenger.Message.ProfileSemblanceRecomputed && data == line)
				recomputed.countDown();
		});
		String[][] form = { { "startField", "1000" }, { "endField", "4000" }, { "sampleCountField", "31" }, { "timeStartField", "0" },
			{ "timeEndField", "600" }, { "traceSpacingField", "25" }, { "gateField", "20" }, { "offsetStartField", "0" }, { "offsetEndField", "1000" } };
		for (String[] entry : form)
			((JTextField)field(panel, entry[0])).setText(entry[1]);
		click(field(panel, "recomputeButton"));
		assertTrue(recomputed.await(60, TimeUnit.SECONDS));
		assertEquals(TestProjects.Shots, line.getPicks().getPickCount());
		for (StackLocation location : line.getPicks())
			assertEquals(TestProjects.Velocity, location.velocity, 100.0);
		SwingUtilities.invokeAndWait(() -> { });
		assertSame(line, field(field(panel, "semblanceView"), "line"));
	}

	// the project's tomography model: 5 m cells over the line (x from -100 m, one cell across, 16 levels down from 0),
	// one velocity everywhere; read again as the program reads it
	void writeTomography(double velocity) throws Exception
	{
		StringBuilder text = new StringBuilder("-100 -2.5 0 5 260 1 16");
		for (int i = 0; i < 260 * 16; i++)
			text.append(' ').append(velocity);
		Files.writeString(new File(model.projectPath(), RefractionModel.TomographyFile).toPath(), text);
		model.openModel();
	}

	// the tomography panel's eikonal run puts the picks of the line into the model, one velocity a level (1500 m/s
	// above the refractor that the picks' intercept gives, 2000 m/s below), and its times from every picked shot
	// follow the picks beyond the crossover; its VNS run updates the project's slowness field from that model
	@Test
	void tomographyRunsFollowThePicks() throws Exception
	{
		writeTomography(1500);
		PickModel picks = model.getPickModel();
		picks.selectLocation(550, 0, 0, 50);
		for (int s = 0; s < TestProjects.Shots; s++)
			for (int c = 0; c < TestProjects.Channels; c++)
				picks.getActiveCurve().addPoint(TestProjects.offset(s, c), TestProjects.firstBreakMs(s, c));
		picks.update();
		AtomicReference<Object> times = new AtomicReference<Object>();
		Messenger.singleton().addListener((message, sender, data) -> {
			if (message == Messenger.Message.EikonalModelChanged && sender instanceof TomographyPanel)
				times.set(data);
		});
		click(field(menu(TomographyMenu.class), "receiverItem"));
		TomographyPanel panel = (TomographyPanel)shown();
		click(field(panel, "eikonalButton"));
		TomographyModel layered = model.tomographyModel(), result = (TomographyModel)times.get();
		for (int level = 0; level < 16; level++)
			assertEquals(level < 5 ? 1500 : 2000, layered.velocity[100 + 260 * level], 1, "level " + level);
		for (int c = 0; c < TestProjects.Channels; c++)
		{
			double pick = Double.MAX_VALUE, nearest = Double.MAX_VALUE;
			for (int s = 0; s < TestProjects.Shots; s++)
			{
				pick = Math.min(pick, TestProjects.firstBreakMs(s, c));
				nearest = Math.min(nearest, TestProjects.offset(s, c));
			}
			if (nearest > 140)
				assertEquals(pick, result.velocity[(int)((TestProjects.receiverX(c) + 100) / 5)], 5, "channel " + c);
		}
		click(field(panel, "vnsButton"));
		assertEquals(1500, model.getSlownessField().velocityVolume()[100][0][0], 1);
		assertEquals(2000, model.getSlownessField().velocityVolume()[100][0][10], 1);
	}

	// the eikonal run of the tomography panel finds the picked shots by the shot table's first column, here ID: the
	// times start at every shot
	@Test
	void eikonalRunFindsTheShotsByTheShotTableKey() throws Exception
	{
		TestProjects.write("Grid", TestProjects.Shots, TestProjects.Channels);
		model = TestProjects.open("Grid");
		ITraceTable traces = model.traceTable();
		traces.setColumnValue(traces.column_append(TestProjects.PickColumn, DataType.Float), 50f);
		writeTomography(2000);
		model.getPickModel().selectLocation(550, 0, 0, 50);
		model.getPickModel().getActiveCurve().addPoint(100, 70);
		model.getPickModel().getActiveCurve().addPoint(500, 270);
		model.getPickModel().update();
		click(field(menu(TomographyMenu.class), "receiverItem"));
		TomographyPanel panel = (TomographyPanel)shown();
		click(field(panel, "eikonalButton"));
		EikonalRunner eikonal = field(panel, "eikonalModel");
		for (int s = 0; s < TestProjects.Shots; s++)
			assertEquals(0, eikonal.getModel().velocity[20 + 20 * s], 1e-6);
	}

	// waits for the actions the program runs in the background
	static void waitForActions() throws Exception
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof ActionWorker)
				thread.join(30000);
	}

	// the hybrid GLI/DT window runs the project chosen in its list of the project's folders (a layer grid of 1 ms
	// a 100 m in x) over every shot: each trace's shift is the layer's delay at its shot plus that at its receiver;
	// opening the project's tomography model gives the project its slowness field
	@Test
	void hybridShiftsFollowEachShotAndReceiver() throws Exception
	{
		File folder = new File(model.projectPath(), "P1");
		folder.mkdirs();
		try (RandomAccessFile out = new RandomAccessFile(new File(folder, "Layer1"), "rw"))
		{
			new Grid3D_Conversion(0, 0, 0, 0, 1, 1, 100, 100, 0).save(out);
			for (int bound : new int[] { 0, 11, 0, 0 })
				out.writeInt(bound);
			for (int r = 0; r <= 11; r++)
				out.writeFloat(r);
		}
		click(field(menu(HybridGliMenu.class), "openItem"));
		JComboBox<?> projects = field(shown(), "directoryCombo");
		SwingUtilities.invokeAndWait(() -> projects.setSelectedItem("P1"));
		click(field(shown(), "runButton"));
		waitForActions();
		ITraceTable traces = model.traceTable();
		int shift = traces.column_indexOfColumn(HybridGLIRunner.ShiftColumn);
		double[] atShot = { 0, 5, 11 };
		for (int s = 0; s < TestProjects.Shots; s++)
			for (int c = 0; c < TestProjects.Channels; c++)
				assertEquals(atShot[s] + c, traces.getFloat(s * TestProjects.Channels + c, shift), 1e-4);
		writeTomography(1500);
		assertEquals(1500, model.getSlownessField().velocityVolume()[0][0][0], 1e-3);
	}

	// the settings menu's database type (CSV) goes to the project, whose database opens as that type; adding,
	// setting and saving a column rewrite the table's .csv file
	@Test
	void csvDatabaseRewritesItsFiles() throws Exception
	{
		click(field(menu(SettingsMenu.class), "secondItem"));
		DbTypeComboBox types = find(shown(), DbTypeComboBox.class);
		SwingUtilities.invokeAndWait(() -> types.setSelectedItem(DbType.CSV.name()));
		model = TestProjects.open("Line");
		DatabaseConnection database = model.getDatabase();
		assertInstanceOf(DatabaseConnection_CSV.class, database);
		File shots = new File(model.projectPath() + RefractionModel.DatabaseFile + ".CSV", RefractionModel.ShotTableName + ".csv");
		database.addColumn(RefractionModel.ShotTableName, "Elev", DataType.Double);
		database.setIntColumn(RefractionModel.ShotTableName, "Flag", 7);
		Table_Abstract table = model.shotTable();
		table.column_append("Static", DataType.Int);
		for (int row = 0; row < table.row_count(); row++)
			table.putInt(row, table.column_indexOfColumn("Static"), 10 * row);
		database.saveColumn(table, "Static");
		List<String> lines = Files.readAllLines(shots.toPath());
		assertEquals(List.of("Shot,X,Y,Elev,Flag,Static", "101,-50.0,0.0,,7,0", "102,500.0,0.0,,7,10", "103,1050.0,0.0,,7,20"), lines);
	}

	// a drag over the first character of the data browser's text view stores its field as characters 1..1
	@Test
	void textViewRangeIsStoredOneBased() throws Exception
	{
		DataTableEditor editor = new DataTableEditor(true, true, null);
		AsciiHeaderFormat format = field(editor, "model");
		click(field(editor, "addButton"));
		((JTable)field(editor, "table")).setRowSelectionInterval(0, 0);
		TextViewPanel view = editor.getRowPanel();
		SwingUtilities.invokeAndWait(() -> {
			view.mousePressed(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
			view.mouseReleased(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(1, format.getColumns().get(0).start);
		assertEquals(1, format.getColumns().get(0).end);
	}

	// the plugin of the batch job test: it keeps the word of its settings
	public static class WordPlugin extends PluginTask
	{
		static volatile String word;
		@Override public String getTaskName() { return "word"; }
		@Override public void run() { word = settings.string_get("Word", ""); }
		@Override public void cleanup() { }
	}

	// the tool menu's batch jobs: a job whose plugin can't be had leaves the next one to start; the job monitor's
	// run button reports a finished job's state, and runs a working job with its parameters to its end, then drops it
	@Test
	void batchJobsStartRunAndReportTheirState() throws Exception
	{
		RunFileManager.instance = null;
		RunFileManager manager = RunFileManager.getInstance();
		manager.setCustomHome(dir.toString());
		ToolMenu menu = menu(ToolMenu.class);
		click(menu.launchItem, input("NoSuchPlugin"));
		click(menu.launchItem, input(WordPlugin.class.getName()));
		String job = manager.listEntries().get(1);
		click(menu.startItem);
		for (int i = 0; i < 200 && manager.findEntry(job).getState() != TaskState.FinishedSuccess; i++)
			pause();
		assertEquals(TaskState.FinishedSuccess, manager.findEntry(job).getState());
		click(menu.reportItem);
		JTable table = ((ReportPanel)shown()).table;
		SwingUtilities.invokeAndWait(() -> table.editCellAt(1, 9));
		click((AbstractButton)table.getEditorComponent(), dialog -> {
			assertEquals(TaskState.FinishedSuccess.toString(), pane(dialog).getMessage());
			dialog.dispose();
		});
		Task task = manager.findEntry(job);
		task.setState(TaskState.Working);
		task.getTaskParameters().string_put("Word", "again");
		manager.addRecord(task);
		SwingUtilities.invokeAndWait(() -> table.editCellAt(1, 9));
		click((AbstractButton)table.getEditorComponent());
		assertEquals("again", WordPlugin.word);
		assertNull(manager.findEntry(job));
		RunFileManager.instance = null;
	}

	// the project menu's polygon setup (with a selection polygon) loads the stations' velocity grid (the shots moved
	// 200 m off the line so that the grid has an area) on bins of the size asked, and the tasks' configuration starts
	// from it; the polygon usage box can't choose (its three items are blank hidden strings), so the grid is not cut
	@Test
	void polygonSetupGridReachesTheTasks() throws Exception
	{
		for (Table_Abstract table : new Table_Abstract[] { model.shotTable(), model.receiverTable() })
		{
			int velocity = table.column_append(com.SoldeBex.Shared.Pecos.getColNameVel(0), DataType.Double);
			for (int row = 0; row < table.row_count(); row++)
			{
				table.putDouble(row, velocity, 1800);
				if (table == model.shotTable())
					table.putDouble(row, table.column_indexOfColumn("Y"), 200);
			}
		}
		ProjectSession.get().setRangeFilter(new RangeFilter(List.of(new double[] { -200, -200 }, new double[] { 600, -200 }, new double[] { 600, 200 }, new double[] { -200, 200 })));
		click(menu(MainMenuBar.class).projectItemM, dialog -> {
			find(dialog, JTextField.class).setText("100");
			pane(dialog).setValue(JOptionPane.OK_OPTION);
		});
		DrawableItem grid = new RayTraceBuilder().velocityGrid;
		assertEquals(100, grid.inlineBinSize(), 1e-9);
		grid.setWorldLocation(1000, 100);
		assertEquals(1800, grid.getValues()[grid.Inline][grid.Crossline], 1e-3);
	}

	// the query panel (tool menu) counts the receiver numbers' first character (prefix 1) in 5 bins, with the
	// selection polygon (x below 600 m) and its second filter option (outside it: receivers 7..12 give 7, 8, 9, 1, 1,
	// 1), and shows the counts
	@Test
	void queryPanelCountsWhatItAsks() throws Exception
	{
		ProjectSession.get().setRangeFilter(new RangeFilter(List.of(new double[] { -200, -200 }, new double[] { 600, -200 }, new double[] { 600, 200 }, new double[] { -200, 200 })));
		click(field(menu(ToolMenu.class), "componentItem"));
		SummaryPanel row = ((QueryPanel)shown()).rows.get(0);
		SwingUtilities.invokeAndWait(() -> {
			row.comboWrapper.setSelectedItem(RefractionModel.ReceiverTableName + "." + RefractionModel.ReceiverTableName);
			row.comboBox.setSelectedIndex(0);
			row.firstRadio.setSelected(true);
			row.textField.setText("5");
		});
		click(row.actionButton, dialog -> {
			((QueryPanel)shown()).filterOptions.outsideSelectionCheck.setSelected(true);
			dialog.dispose();
		});
		assertArrayEquals(new int[] { 3, 0, 0, 1, 2 }, row.model.histogram.counts);
	}

	// the term solver's pass uses what it is given: the terms that fewer than the minimum residuals reach stay, mode
	// 0 corrects one side a pass (shots first when forward), the correction is bounded to upper times the term in each
	// of its steps, the monitor hears the pass; the update splits the terms' constant between shots and receivers
	@Test
	void termSolverUsesItsInputs() throws Exception
	{
		HeaderCache terms = new HeaderCache(2, 2);
		java.util.Arrays.fill(terms.shotTerms, 10f);
		java.util.Arrays.fill(terms.receiverTerms, 10f);
		terms.accumulate(0, 0, 8f);
		terms.accumulate(0, 1, 8f);
		terms.accumulate(1, 0, 8f);
		double[] percent = new double[1];
		IProgressMonitor monitor = new IProgressMonitor()
		{
			@Override public void setDescription(String message) { }
			@Override public void setMessage_Level1(String message) { }
			@Override public void setMessage_Level2(String message) { }
			@Override public void setPercentDone(double percentDone) { percent[0] = percentDone; }
		};
		terms.solve(monitor, 2, 0.0, 2, 1.1f, 0.9f, 1f, 4, 1, 100f, true);
		assertEquals(10f * 1.1f * 1.1f, terms.shotTerms[0], 1e-3);
		assertEquals(10f, terms.shotTerms[1], 0f);
		assertEquals(10f, terms.receiverTerms[0], 0f);
		assertEquals(25.0, percent[0], 1e-9);
		terms.update();
		assertEquals(terms.shotTerms[0] + terms.receiverTerms[0], 10f * 1.1f * 1.1f + 10f, 1e-3);
		assertEquals(terms.shotTerms[0] + terms.shotTerms[1], terms.receiverTerms[0] + terms.receiverTerms[1], 1e-3);
	}
}
