/*
 * Each test builds sources and workers, and run() chains them into a processing sequence. The last
 * step is an anonymous TraceStage that stores a clone of each ensemble in out and the names of its
 * pick plot entries in shownPicks. run() then executes the sequence through SequenceAction and
 * requires success. Sources are SEG-Y import workers over files written into the temporary folder,
 * or synthetic sources, and max, pick and n read the results. Tests that run twice clear out in
 * between. Project and application settings a test changes are restored in a finally block.
 */
package com.BrasaLin.Ensemble;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.AppType;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.BrasaLin.TestFields;
import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Ensemble.Worker.TraceStage;
import com.BrasaLin.Ensemble.Worker.Filter.SmoothingFilterWorker;
import com.BrasaLin.Ensemble.Worker.Filter.SpikeFilterWorker;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickWorker;
import com.BrasaLin.Ensemble.Worker.Picker.PickerWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.AzimuthSelectorWorker;
import com.BrasaLin.Ensemble.Worker.Selectors.TraceDecimator;
import com.BrasaLin.Ensemble.Worker.Stacks.StackWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticEnsembleWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker;
import com.BrasaLin.Ensemble.Worker.Synthetic.SyntheticTraceWorker3;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Workers run as the sequence editor runs them (SequenceAction, SEG-Y source first) over the line's shots
// (TestProjects.segyShots) and single-frequency traces.
class WorkerResultsTest
{
	@TempDir
	Path dir;

	final List<Ensemble> out = new ArrayList<Ensemble>();
	final List<String> shownPicks = new ArrayList<String>();

	// runs the workers with a last step that keeps a copy of each ensemble and the picks it shows
	void run(EnsembleWorker_Base... workers)
	{
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		for (EnsembleWorker_Base worker : workers)
			sequence.add(worker);
		// This keeping stage always comes after the given workers, so it sees what they hand on.
		sequence.add(new TraceStage()
		{
			protected void process(Ensemble input)
			{
				out.add(input.clone());
				for (int p = 0; p < input.pickPlotData().size(); p++)
					shownPicks.add(input.pickPlotData().getEntry(p).name);
			}
		});
		SequenceAction action = new SequenceAction();
		action.workerSequence = sequence;
		// A failed run fails the test here, before any of its assertions.
		assertTrue(action.execute(new ActionStatus()));
	}

	SegyImportWorker shots() throws Exception
	{
		SegyImportWorker source = new SegyImportWorker();
		// segyShots writes the line's shots into shots.sgy, and that file's path becomes the
		// source's one input.
		source.addString(TestProjects.segyShots(dir.resolve("shots.sgy").toFile()).getPath());
		return source;
	}

	SegyImportWorker traces(TestProjects.Amplitude amplitude) throws Exception
	{
		// One shot of three channels, whose samples come from the amplitude function of shot,
		// channel and time in seconds.
		return source(TestProjects.segy(dir.resolve("traces.sgy").toFile(), 1, 3, amplitude));
	}

	static SegyImportWorker source(File file)
	{
		SegyImportWorker source = new SegyImportWorker();
		source.addString(file.getPath());
		return source;
	}

	/**
	 * Largest absolute sample of one trace over samples from to to - 1; it starts at 0, so an
	 * empty range gives 0.
	 */
	static float max(Ensemble ensemble, int trace, int from, int to)
	{
		float max = 0;
		for (int n = from; n < to; n++)
			max = Math.max(max, Math.abs(ensemble.trace(trace).data().getSample(n)));
		return max;
	}

	static double pick(Ensemble ensemble, int trace)
	{
		// Picks are read from the blank-named trace-table column.
		return ensemble.trace(trace).header().getDouble(ensemble.dictionary().getEntryIndex(Tools_Ensemble.TraceTable, ""));
	}

	@Test
	void importHandsOnOneEnsembleAShot() throws Exception
	{
		run(shots());
		assertEquals(TestProjects.Shots, out.size());
		for (Ensemble shot : out)
			assertEquals(TestProjects.Channels, shot.traceCount());
		// On the second shot, channel 5 must be zero over samples 0 to 8 and swing above 0.5
		// within samples 10 to 19.
		assertEquals(0, max(out.get(1), 5, 0, 9), 1e-6);
		assertTrue(max(out.get(1), 5, 10, 20) > 0.5);
	}

	@Test
	void filtersKeepWhatTheyPassAndTakeOutTheRest() throws Exception
	{
		// Channel 0 carries 20 Hz and channel 1 carries 150 Hz; over samples 100 to 399 the
		// smoothing filter must leave the first above 0.3 and bring the second below 0.05.
		run(traces((s, c, t) -> Math.sin(2 * Math.PI * (c == 0 ? 20 : 150) * t)), new SmoothingFilterWorker());
		assertTrue(max(out.get(0), 0, 100, 400) > 0.3);
		assertTrue(max(out.get(0), 1, 100, 400) < 0.05);

		out.clear();
		// Both channels carry a 20 Hz sine, and channel 1 also has a spike of 100 on the one
		// sample where n(t) is 250. After the spike filter, channel 1 must stay below 3 and
		// channel 0 must keep its unit peak.
		run(traces((s, c, t) -> Math.sin(2 * Math.PI * 20 * t) + (c == 1 && n(t) == 250 ? 100 : 0)), new SpikeFilterWorker());
		assertTrue(max(out.get(0), 1, 0, TestProjects.Samples) < 3);
		assertEquals(1, max(out.get(0), 0, 0, TestProjects.Samples), 0.01);
	}

	static int n(double seconds)
	{
		// Seconds become the nearest sample index: times 1000 gives ms, divided by the sample
		// interval in ms.
		return (int)Math.round(seconds * 1000 / TestProjects.SampleMs);
	}

	@Test
	void stackReplacesEachTraceByTheMeanOfItAndItsNeighbours() throws Exception
	{
		// a flat event whose amplitude grows from trace to trace: the scan finds no slope, so the stack is the mean
		File flat = TestProjects.segy(dir.resolve("flat.sgy").toFile(), 1, TestProjects.Channels, (s, c, t) -> (1 + c) * Math.sin(2 * Math.PI * 30 * t) * Math.exp(-t / 0.2));
		// A first run without the stack keeps the unstacked traces for the reference sums.
		run(source(flat));
		Ensemble input = out.remove(0);
		out.clear();
		run(source(flat), new StackWorker());
		for (int n : new int[] { 30, 120, 300 })
		{
			double sum = 0;
			// Trace 5 must equal the mean of traces 3 to 7, five traces, at samples 30, 120 and
			// 300.
			for (int t = 3; t <= 7; t++)
				sum += input.trace(t).data().getSample(n);
			assertEquals(sum / 5, out.get(0).trace(5).data().getSample(n), 1e-4);
		}
	}

	@Test
	void syntheticSourceDeliversItsEnsembles() throws Exception
	{
		SyntheticTraceWorker source = new SyntheticTraceWorker();
		// Here the editor is built before the run; the next test runs the same source without it.
		source.editorWidget();
		run(source);
		assertTrue(out.size() > 10);
		assertTrue(out.get(0).traceCount() > 0);
		assertTrue(max(out.get(0), 0, 0, out.get(0).trace(0).data().length()) > 0);
	}

	@Test
	void syntheticSourceDeliversItsEnsemblesWithItsEditorNeverOpened() throws Exception
	{
		run(new SyntheticTraceWorker());
		assertTrue(out.size() > 10);
		assertTrue(out.get(0).traceCount() > 0);
	}

	static <T> T first(Container container, Class<T> type)
	{
		for (Component component : container.getComponents())
		{
			// Depth first: a component not of the type is searched inside when it is a Container,
			// the first hit in component order is returned, and null means none.
			T found = type.isInstance(component) ? type.cast(component) : component instanceof Container ? first((Container)component, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	// the synthetic shots source opens its editor (its one check box gives the traces their samples); the trace
	// generator after it is no source and hands each shot on
	@Test
	void syntheticShotsSourceOpensItsEditorAndDeliversItsShots() throws Exception
	{
		SyntheticEnsembleWorker source = new SyntheticEnsembleWorker();
		// Ticks the first check box found in the source's editor.
		first(source.editorWidget(), JCheckBox.class).setSelected(true);
		SyntheticTraceWorker3 generator = new SyntheticTraceWorker3();
		generator.editorWidget();
		assertFalse(generator.isEnsembleSource());
		run(source, generator, new TraceStage()
		{
			protected void process(Ensemble input)
			{
				// This stage comes before run's keeping stage, so clearing active keeps the first
				// ensemble and stops any later one.
				sharedData.active = false;
			}
		});
		assertEquals(1, out.size());
		assertTrue(out.get(0).traceCount() > 0);
		assertTrue(max(out.get(0), 0, 0, out.get(0).trace(0).data().length()) > 0);
	}

	// outside refraction mode the trace generator's editor still offers the project's columns
	@Test
	void syntheticTraceGeneratorOffersTheColumnsOutsideRefractionMode() throws Exception
	{
		TestProjects.openLine(dir, false);
		// The Velocity flavour is set after the project is opened; the finally block restores
		// Refraction and releases the project.
		AppType.set(AppType.Flavour.Velocity);
		try
		{
			SyntheticTraceWorker3 generator = new SyntheticTraceWorker3();
			generator.editorWidget();
			// secondaryCombo is a private field, read through TestFields; it must list at least
			// one column.
			assertTrue(TestFields.<ComboStringListWrapper>field(generator, "secondaryCombo").getItemCount() > 0);
		}
		finally
		{
			AppType.set(AppType.Flavour.Refraction);
			TestProjects.release();
		}
	}

	// a width kept from before shows in the advanced editor, so that the next save keeps it
	@Test
	void advancedPickerEditorShowsTheKeptWidth() throws Exception
	{
		// Advanced is on only for this test and is reset to false afterwards.
		RefractionModel.getInstance().getParameters().bool_put(RefractionModel.Advanced, true);
		try
		{
			PickerWorker picker = new PickerWorker();
			// 350 stands as a width kept from an earlier save, under the blank key the editor
			// reads.
			picker.parameterTree().double_put("", 350.0);
			picker.editorWidget();
			assertEquals("350.0", TestFields.<JTextField>field(picker, "widthField").getText());
		}
		finally
		{
			RefractionModel.getInstance().getParameters().bool_put(RefractionModel.Advanced, false);
		}
	}

	@Test
	void pickersPickEveryFirstBreakAndHandThePicksOn() throws Exception
	{
		// BatchMode is on only while PickWorker runs; PickerWorker below runs with it off.
		RefractionModel.getInstance().getParameters().bool_put(RefractionModel.BatchMode, true);
		try
		{
			run(shots(), new PickWorker());
		}
		finally
		{
			RefractionModel.getInstance().getParameters().bool_put(RefractionModel.BatchMode, false);
		}
		// One pick plot entry per shot, three in all, each under a blank name.
		assertEquals(List.of("", "", ""), shownPicks);
		for (int c = 0; c < TestProjects.Channels; c++)
			assertEquals(TestProjects.firstBreakMs(2, c) + 7, pick(out.get(2), c), 2);

		out.clear();
		run(shots(), new PickerWorker());
		for (int s = 0; s < TestProjects.Shots; s++)
			for (int c = 0; c < TestProjects.Channels; c++)
				assertEquals(TestProjects.firstBreakMs(s, c), pick(out.get(s), c), 2.5);
	}

	// the fields the workers set are honoured by the worker base and the sequence: source flags, the flag that a
	// worker starts disabled, the success flags, the settings the project keeps for a worker, a stop during a run
	@Test
	void workerBaseAndSequenceHonourTheWorkersFlags() throws Exception
	{
		assertFalse(new PickWorker().isEnsembleSource());
		EnsembleWorker_Sequence sequence = new EnsembleWorker_Sequence(EnsembleWorker_Sequence.SequenceType.Processing);
		sequence.add(new TraceDecimator());
		// A newly added TraceDecimator starts disabled.
		assertFalse(sequence.worker(0).enabled);

		TraceStage failing = new TraceStage()
		{
			protected void process(Ensemble input)
			{
				// A stage reports failure by clearing workSuccessful and setting failureMessage;
				// workSucceeded and workErrorMessage return those after performWork.
				workSuccessful = false;
				failureMessage = "no picks";
			}
		};
		failing.performWork(new Ensemble());
		assertFalse(failing.workSucceeded());
		assertEquals("no picks", failing.workErrorMessage());

		StackWorker stack = new StackWorker();
		ParameterTree kept = new ParameterTree();
		// The settings kept for a worker sit in a subtree named after the worker's class;
		// readParameters is given the whole tree through a lambda.
		kept.ParameterTree_get(StackWorker.class.getName()).int_put("layers", 4);
		stack.readParameters(() -> kept);
		assertEquals(4, stack.parameterTree().int_get("layers", 0));

		run(shots(), new TraceStage()
		{
			protected void process(Ensemble input)
			{
				// Stopping at the first shot leaves a single ensemble kept.
				sharedData.active = false;
			}
		});
		assertEquals(1, out.size());
	}

	@Test
	void azimuthSelectorKeepsTheLineAtItsDefaults() throws Exception
	{
		Segy_Dictionary dictionary = new Segy_Dictionary();
		// The header entries are read from bytes 72, 76, 80 and 84 for shot X, shot Y, receiver X
		// and receiver Y, as ints with the coordinate scalar applied.
		int[] at = { 72, 76, 80, 84 };
		for (int i = 0; i < 4; i++)
			dictionary.addEntry(i < 2 ? Tools_Ensemble.ShotTable : Tools_Ensemble.ReceiverTable, i % 2 == 0 ? Tools_Ensemble.XColumn : Tools_Ensemble.YColumn,
				DataType.Int, DataType.Double, at[i], Segy_Dictionary.Modification.CoordinateScalar, 1);
		String file = dir.resolve("line.sgyd").toString();
		dictionary.setFileName(file);
		SegyImportWorker source = shots();
		// The dictionary and the source share the file name line.sgyd.
		source.setFileName(file);
		run(source, new AzimuthSelectorWorker());
		// At its defaults the selector must pass all three shots with every channel.
		assertEquals(3, out.size());
		for (Ensemble shot : out)
			assertEquals(TestProjects.Channels, shot.traceCount());
	}

	@Test
	void aSegyFileCutShortInTheImportEndsItWithTheFailedReadReported() throws Exception
	{
		SegyImportWorker source = shots();
		File file = dir.resolve("shots.sgy").toFile();
		// The count of reported exceptions before the run, which the failed read must raise.
		int reported = com.SoldeBex.Shared.ExceptionMonitor.instance().size();
		// once the first shot is read the file is cut inside the second shot's traces
		assertTimeoutPreemptively(java.time.Duration.ofSeconds(60), () -> run(source, new TraceStage()
		{
			protected void process(Ensemble input)
			{
				// While the first shot is being processed, the SEG-Y file is truncated to half its
				// length, inside the second shot's traces.
				try (java.io.RandomAccessFile cut = new java.io.RandomAccessFile(file, "rw")) { cut.setLength(file.length() / 2); }
				catch (Exception e) { throw new RuntimeException(e); }
			}
		}));
		// The preemptive 60-second limit fails the test if the import hangs on the short file;
		// only the complete first shot may arrive.
		assertEquals(1, out.size());
		assertEquals(TestProjects.Channels, out.get(0).traceCount());
		assertTrue(com.SoldeBex.Shared.ExceptionMonitor.instance().size() > reported);
	}
}
