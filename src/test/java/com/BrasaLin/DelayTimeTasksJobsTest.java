package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeData;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;
import com.BrasaLin.Refraction.DelayTime.DelayTimeMethod.DelayTimeMode;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayModeChoice;
import com.BrasaLin.Windows.Refraction.DelayTime.MainMenuBuilder;
import com.BrasaLin.Windows.Stack.StackMenu;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Delay time, part 002's tasks and the stack menu, run from the main window on a line of 3 shots x 12
// channels with picks
class DelayTimeTasksJobsTest extends Part002Fixture
{
	@BeforeEach
	@Override
	void openProject() throws Exception
	{
		model = TestProjects.openLine(dir, false);
		traces = model.traceData().traceTable();
	}

	static void waitForActions() throws Exception
	{
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread instanceof ActionWorker)
				thread.join(20000);
	}

	// the message of the dialog that reports a failed task; the dialog is closed
	static String failureShown() throws Exception
	{
		for (int i = 0; i < 250 && showingDialog() == null; i++)
			pause();
		JDialog dialog = showingDialog();
		assertNotNull(dialog);
		String message = String.valueOf(pane(dialog).getMessage());
		SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
		return message;
	}

	static AbstractWorkerTask firstTask()
	{
		return ProjectSession.get().taskQueue().get(0);
	}

	// a step of the project's processing sequence that counts the traces it sees
	static class CountingWorker extends EnsembleWorker_Base
	{
		int traces;
		@Override public String uniqueID() { return "count"; }
		@Override protected void work(Ensemble ensemble) { traces += ensemble.traceCount(); }
	}

	@Test
	void theProjectItemShowsTheDelayModeChoice() throws Exception
	{
		click(item(MainMenuBuilder.class, "projectItem"));
		DelayModeChoice choice = (DelayModeChoice)shown();
		SwingUtilities.invokeAndWait(() -> ((JRadioButton)choice.getComponent(DelayTimeMode.None.ordinal())).doClick());
		assertEquals(DelayTimeMode.None, model.getDelayTimeMode());
	}

	// the picks (20 ms + offset / 2000 m/s) pull the stations from the model's 2400 m/s; a run before the model's
	// file exists leaves no layers behind
	@Test
	void theDelayTimeInversionSolvesFromThePicks() throws Exception
	{
		click(item(MainMenuBuilder.class, "inversionItem"));
		waitForActions();
		Files.writeString(dir.resolve("Line").resolve(DelayTimeModel.StorageFile), "0 2000 2400\n");
		click(item(MainMenuBuilder.class, "inversionItem"));
		waitForActions();
		int velocity = model.receiverTable().column_indexOfColumn(Pecos.getColNameVel(1));
		for (int row = 0; row < model.receiverTable().row_count(); row++)
			assertTrue(model.receiverTable().getDouble(row, velocity) > 1000 && model.receiverTable().getDouble(row, velocity) < 2400);
	}

	// the load-grid item shows the X of the straight line's stations (all at Y = 0) on its bins
	@Test
	void aStationColumnOfTheStraightLineIsShownAsAGrid() throws Exception
	{
		click(menu(MainMenuBar.class).windowItemI, dialog -> {
			find(dialog, JComboBox.class).setSelectedItem(VelocityModel.XColumn);
			pane(dialog).setValue(0);
		});
		JFrame window = null;
		for (Frame f : Frame.getFrames())
			if (f.isShowing() && VelocityModel.XColumn.equals(f.getTitle()))
				window = (JFrame)f;
		DrawableItem grid = (DrawableItem)find(window, MapCanvas.class).view.layers.get(0);
		float[] value = new float[1];
		SwingUtilities.invokeAndWait(() -> value[0] = grid.valueAt(500, 0)); // not while the window draws it
		assertEquals(500f, value[0], 1f);
	}

	// the project keeps its grid (here turned to 50 m bins after the inversion) through a reopen,
	// and the grid item bins the picks on it: every receiver's Vel1 becomes the mean apparent velocity
	// (offset / (20 ms + offset / 2000 m/s)) around it
	@Test
	void theDelayTimeGridComputesAfterAReopen() throws Exception
	{
		Files.writeString(dir.resolve("Line").resolve(DelayTimeModel.StorageFile), "0 2000 2400\n");
		click(item(MainMenuBuilder.class, "inversionItem"));
		waitForActions();
		model.gridConversion().setBinSize(50, 50);
		model.save();
		click(menu(MainMenuBar2.class).launchItem, input("Line"));
		assertEquals(50.0, model.gridConversion().inlineBinSize());
		click(item(MainMenuBuilder.class, "gridItem"));
		waitForActions();
		int velocity = model.receiverTable().column_indexOfColumn(Pecos.getColNameVel(1));
		for (int row = 0; row < TestProjects.Channels; row++)
			assertEquals(1885, model.receiverTable().getDouble(row, velocity), 15);
	}

	@Test
	void theDelayTimeDataReadsTheChosenColumnElseThePicks() throws Exception
	{
		int picks = traces.column_indexOfColumn(TestProjects.PickColumn);
		assertEquals(picks, DelayTimeData.prepare(model).timeColumn);
		PickSession.pickColumn = "Elsewhere";
		model.getDelayTimeModel().inputColumn = TestProjects.PickColumn;
		assertEquals(picks, DelayTimeData.prepare(model).timeColumn);
	}

	// the velocity tasks of the missing Vel columns run before the batch step
	@Test
	void theBatchTrialsReachTheirStep() throws Exception
	{
		click(item(ResultsMenu.class, "printItem"), dialog -> {
			find(dialog, javax.swing.JTextField.class).setText("40");
			pane(dialog).setValue(0);
		});
		waitForTasks();
		assertEquals(TaskState.FinishedSuccess, firstTask().state);
		assertEquals(40.0, model.parameters().double_get("LaserFrequency", 0.0));
	}

	@Test
	void theConfigurationIsBuiltFromTheProjectBeforeTheTasks() throws Exception
	{
		RayTraceBuilder[] seen = new RayTraceBuilder[1];
		ProjectSession.get().execute(new AbstractWorkerTask() {
			@Override public boolean execute(IProgressMonitor monitor) { seen[0] = configuration; return true; }
		});
		waitForTasks();
		RayTraceBuilder configuration = seen[0];
		assertEquals(TestProjects.Shots, configuration.shots.x.length);
		assertEquals(TestProjects.Channels, configuration.receivers.x.length);
		assertNotNull(configuration.traceTable);
		assertEquals(ProjectSession.settings().layers().count(), configuration.ensembleCount);
		assertTrue(configuration.cdpGrid.numInline() > 0);
		assertEquals(TestProjects.Shots, configuration.deflMatrix.values.length);
		assertEquals(TestProjects.Channels, configuration.deflMatrix2.values.length);
	}

	// the items are there with no project setting, and go when the application's settings say no
	@Test
	void theSessionAndQueueItemsFollowTheApplicationSettings() throws Exception
	{
		assertNotNull(menu(MainMenu.class).openSessionItem);
		boolean[] ran = new boolean[1];
		ProjectSession.get().taskQueue().add(new AbstractWorkerTask() {
			@Override public boolean execute(IProgressMonitor monitor) { return ran[0] = true; }
		});
		click(item(ToolsMenu.class, "runItem"));
		waitForTasks();
		assertTrue(ran[0]);
		com.SoldeBex.Data.ParameterTree settings = SharedApplicationData.singleton().getParameterTree();
		try
		{
			settings.bool_put(RefractionModel.SessionSupport, false);
			settings.bool_put(RefractionModel.JobControl, false);
			assertNull(new MainMenu(new JMenuBar()).openSessionItem);
			assertNull(new ToolsMenu(new JMenuBar()).runItem);
		}
		finally
		{
			settings.bool_put(RefractionModel.SessionSupport, true);
			settings.bool_put(RefractionModel.JobControl, true);
		}
	}

	// the stack runs the project's processing sequence over the traces; it stops at blank names and says so
	@Test
	void theStackRunsTheProcessingSequence() throws Exception
	{
		CountingWorker counter = new CountingWorker();
		model.getSequenceWorker().add(counter);
		click(menu(ShotMenuHandler.class).processingItem);
		click((JButton)((ProcessingPanel)shown()).getComponent(0));
		waitForTasks();
		assertEquals(TestProjects.Shots * TestProjects.Channels, counter.traces);
		assertEquals(TaskState.FinishedFailure, firstTask().state);
		assertEquals(firstTask().failureReason, failureShown());
	}

	// the expression typed reaches the column task, which gets as far as its database
	@Test
	void theColumnTaskEvaluatesTheExpressionTyped() throws Exception
	{
		click(menu(ShotMenuHandler.class).processingItem);
		ProcessingPanel panel = (ProcessingPanel)shown();
		SwingUtilities.invokeAndWait(() -> panel.expressionField.setText(TestProjects.PickColumn + " = " + TestProjects.PickColumn + " * 2"));
		click((JButton)panel.getComponent(3));
		waitForTasks();
		assertTrue(failureShown().contains("SQLITE"));
	}

	// both term solvers stop at a blank trace-table column name, and are reported failed
	@Test
	void theTermSolversAreReportedFailed() throws Exception
	{
		click(menu(ShotMenuHandler.class).processingItem);
		ProcessingPanel panel = (ProcessingPanel)shown();
		for (int button = 1; button <= 2; button++)
		{
			click((JButton)panel.getComponent(button));
			waitForTasks();
			assertEquals(TaskState.FinishedFailure, firstTask().state);
			assertEquals("", failureShown());
		}
	}

	// the horizon stack asks for the stack folder it is to load; the extra item is gone
	@Test
	void theHorizonStackLoadsTheStackChosen() throws Exception
	{
		File stack = dir.resolve("Line").resolve(RefractionModel.StackFolder).toFile();
		stack.mkdirs();
		click(item(StackMenu.class, "horizonItem"), choose(stack));
		waitForActions();
		assertNull(item(StackMenu.class, "extraItem"));
		assertFalse(model.shotTable().column_exists(Pecos.getColNameHorizon(1)));
	}
}
