package com.BrasaLin.Action;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.TestFields.field;

import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Action.JDBC.ColumnUpdateAction;
import com.BrasaLin.Action.Sort.SortAction;
import com.BrasaLin.Action.Tomography.TomographyInversion;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Refraction.Tomography.FftAmplitudeAttribute;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.Refraction.GLI.ThreadCountDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The flags the actions' constructors set, as the project's queue honours them, on a line of 3 shots x 12 channels.
class RestoredActionsJobsTest
{
	@TempDir
	Path folder;

	RefractionModel project;

	@BeforeEach
	void openLine() throws Exception
	{
		project = TestProjects.openLine(folder, false);
	}

	@AfterEach
	void release()
	{
		TestProjects.release();
	}

	// SegyImportDialog hands its action to the project from the event thread; runInBackground takes it off that thread
	@Test
	void segyImportRunsOffTheEventThread() throws Exception
	{
		File segy = TestProjects.segyShots(folder.resolve("line.sgy").toFile());
		Thread[] ran = new Thread[1];
		CountDownLatch done = new CountDownLatch(1);
		SegyImportAction action = new SegyImportAction()
		{
			public boolean execute(IProgressMonitor monitor)
			{
				ran[0] = Thread.currentThread();
				try { return super.execute(monitor); }
				finally { done.countDown(); }
			}
		};
		action.parameters.string_put("", folder.toString());
		ArrayList<String> files = new ArrayList<String>();
		files.add(segy.getPath());
		action.parameters.stringList_put("", files);
		SwingUtilities.invokeAndWait(() -> project.execute(action));
		assertTrue(done.await(30, TimeUnit.SECONDS));
		assertFalse(SwingUtilities.isEventDispatchThread());
		assertNotNull(ran[0]);
		assertNotEquals("AWT-EventQueue-0", ran[0].getName());
	}

	// RefractionPanel's column update may not run in the background: it is done on the event thread before execute returns
	@Test
	void columnUpdateRunsOnTheEventThreadThatStartsIt() throws Exception
	{
		boolean[] onEventThread = new boolean[1];
		ColumnUpdateAction action = new ColumnUpdateAction()
		{
			public boolean execute(IProgressMonitor monitor)
			{
				onEventThread[0] = SwingUtilities.isEventDispatchThread();
				return super.execute(monitor);
			}
		};
		action.parameters.string_put("", "Pick = Pick + 1");
		boolean[] finishedOnReturn = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			RefractionModel.singleton().execute(action);
			finishedOnReturn[0] = action.finished;
		});
		assertTrue(finishedOnReturn[0]);
		assertTrue(onEventThread[0]);
	}

	// the inversion says it can't be stopped midway: a stop request ends the queue after it (its ray scan then stops on
	// TraceScanner's blank column names)
	@Test
	void tomographyInversionRunsToItsEndThoughTheQueueIsStopped() throws Exception
	{
		StringBuilder model = new StringBuilder("-200 -100 100 50 40 4 4\n");
		for (int i = 0; i < 40 * 4 * 4; i++)
			model.append(i < 160 ? "1000 " : "2000 ");
		Files.writeString(folder.resolve("Line/" + RefractionModel.TomographyFile), model);
		project = TestProjects.open("Line");
		CountDownLatch started = new CountDownLatch(1), stopped = new CountDownLatch(1);
		TomographyInversion inversion = new TomographyInversion()
		{
			public boolean execute(IProgressMonitor monitor)
			{
				started.countDown();
				try { stopped.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
				return super.execute(monitor);
			}
		};
		BaseAction after = new BaseAction()
		{
			public boolean execute(IProgressMonitor monitor) { return true; }
		};
		ActionQueue queue = new ActionQueue();
		queue.add(after);
		queue.add(inversion);
		assertSame(inversion, queue.getAction(0));
		ActionWorker worker = new ActionWorker();
		worker.setQueue(queue);
		worker.startActions();
		assertTrue(started.await(10, TimeUnit.SECONDS));
		worker.requestStop();
		stopped.countDown();
		worker.join(60000);
		assertTrue(worker.isFinished());
		assertFalse(inversion.cancelled);
		assertTrue(inversion.finished);
		assertFalse(after.finished);
	}

	// a ray shorter than the segment distance is traced for its own residual: on a uniform 2000 m/s model, a pick at
	// its straight-line time leaves none
	@Test
	void tomographyShortRayHasItsOwnResidual() throws Exception
	{
		TomographyModel uniform = new TomographyModel(-200, -100, 100, 50, 40, 4, 4);
		java.util.Arrays.fill(uniform.velocity, 2000f);
		double[] mean = new double[1];
		new TomographyInversion()
		{
			{
				RayTracer tracer = new RayTracer(0, new FftAmplitudeAttribute(uniform), 1);
				tracer.shotXColumn = tracer.receiverXColumn = 1;
				tracer.shotYColumn = tracer.receiverYColumn = tracer.shotZColumn = tracer.receiverZColumn = 2;
				tracer.iterationIndex = tracer.maxPasses = 1;
				tracer.addRay((float)(1000 * TestProjects.offset(0, 5) / 2000), 0, 5, 0);
				tracer.traceAll();
				mean[0] = tracer.meanResidual;
			}
		};
		assertEquals(0, mean[0], 0.01);
	}

	// the sort is no optional step: when it fails (here on a project whose trace table is gone) the queue ends with it
	@Test
	void failedSortEndsTheQueue() throws Exception
	{
		project.closeTraceTable();
		SortAction sort = new SortAction();
		BaseAction after = new BaseAction()
		{
			public boolean execute(IProgressMonitor monitor) { return true; }
		};
		ActionQueue queue = new ActionQueue();
		queue.add(sort);
		queue.add(after);
		ActionWorker worker = new ActionWorker();
		worker.setQueue(queue);
		worker.startActions();
		worker.join(30000);
		assertTrue(sort.failed);
		assertFalse(after.finished);
	}

	// a new thread count in ThreadCountDialog stops the actions the project runs with the old one
	@Test
	void newThreadCountStopsTheRunningActions() throws Exception
	{
		project.setThreadCount(2);
		CountDownLatch started = new CountDownLatch(1);
		BaseAction running = new BaseAction()
		{
			public boolean execute(IProgressMonitor monitor)
			{
				started.countDown();
				for (long end = System.currentTimeMillis() + 20000; !cancelled && System.currentTimeMillis() < end; )
					Thread.yield();
				return !cancelled;
			}
		};
		project.execute(running);
		assertTrue(started.await(10, TimeUnit.SECONDS));
		SwingUtilities.invokeAndWait(() -> {
			ThreadCountDialog dialog = new ThreadCountDialog();
			try
			{
				((JComboBox<?>)field(dialog, "countBox")).setSelectedIndex(3);
				((JButton)field(dialog, "okButton")).doClick();
			}
			catch (Exception e) { throw new RuntimeException(e); }
		});
		for (long end = System.currentTimeMillis() + 10000; !running.finished && System.currentTimeMillis() < end; )
			Thread.sleep(20);
		assertEquals(4, project.getThreadCount());
		assertTrue(running.cancelled);
		assertTrue(running.failed);
	}
}
