package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.TestFields.field;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.BrasaLin.Action.Sequence.SequenceAction;
import com.BrasaLin.Ensemble.Worker.WorkerRegistry;
import com.BrasaLin.Ensemble.Worker.Filter.SmoothingFilterWorker;
import com.BrasaLin.Ensemble.Worker.Import.SegyImportWorker;
import com.BrasaLin.Ensemble.Worker.Stacks.StackWorker;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Stack.SemblanceScanner;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceView;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Shared.StringListWidget;
import com.BrasaLin.Windows.Stack.ApplicationMenu;
import com.BrasaLin.Windows.Stack.StackPanel;

import java.io.File;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

// The sequence editor of the stack viewer: a parameter set in a worker's editor, the sequence run through
// SequenceAction on the project's action queue; 36 workers of the build are registered.
class SequenceJobsTest extends Part002Fixture
{
	// the popup of an interactive sequence is empty (its workers' group names are the blank processing-only names,
	// WorkerRegistry.java:421/423), so the sequence is filled as a loaded one is; each added worker is selected, as the
	// editor selects what it adds, and shows its editor
	@Test
	void stackViewerEditorSetsAWorkerAndRunsTheSequence() throws Exception
	{
		SequenceView view = newSequence();
		EnsembleWorker_Sequence sequence = field(view, "sequence");
		File shots = TestProjects.segyShots(new File(dir.toFile(), "shots.sgy"));
		SegyImportWorker source = new SegyImportWorker();
		for (EnsembleWorker_Base worker : new EnsembleWorker_Base[] { source, new SmoothingFilterWorker(), new StackWorker() })
			SwingUtilities.invokeAndWait(() -> {
				sequence.add(worker);
				sequence.setSelectedIndex(sequence.size() - 1);
				if (worker == source)
					find(view, StringListWidget.class).setItems(List.of(shots.getPath()), true);
				if (worker instanceof SmoothingFilterWorker)
				{
					JTextField cutoff = find(find(view, SliderWidget.class), JTextField.class);
					cutoff.setText("50");
					cutoff.postActionEvent();
				}
			});
		assertEquals(50, sequence.worker(1).parameterTree().double_get("", 0), 1e-9);

		run(view);
		assertEquals(100, source.percentDone(), 1e-9);
		assertEquals(TestProjects.Channels, ((SemblanceScanner)field(sequence.worker(2), "stacker")).coherence.length);
	}

	// a SEG-Y file list chosen in the source's editor reaches a run started while the source is still selected
	@Test
	void runTakesTheEditsOfTheSelectedWorker() throws Exception
	{
		SequenceView view = newSequence();
		EnsembleWorker_Sequence sequence = field(view, "sequence");
		File shots = TestProjects.segyShots(new File(dir.toFile(), "shots.sgy"));
		SegyImportWorker source = new SegyImportWorker();
		SwingUtilities.invokeAndWait(() -> {
			sequence.add(source);
			sequence.setSelectedIndex(0);
			find(view, StringListWidget.class).setItems(List.of(shots.getPath()), true);
		});
		run(view);
		assertEquals(100, source.percentDone(), 1e-9);
	}

	// the stack viewer's sequence editor after its new button: an empty sequence
	SequenceView newSequence() throws Exception
	{
		click(field(menu(ApplicationMenu.class), "propertiesItem"));
		SequenceWidget widget = field(shown(), "sequenceWidget");
		JTabbedPane dock = (JTabbedPane)SwingUtilities.getAncestorOfClass(JTabbedPane.class, widget);
		SwingUtilities.invokeAndWait(() -> dock.setSelectedComponent(SwingUtilities.getAncestorOfClass(JScrollPane.class, widget)));
		assertEquals(2, widget.syncAndGetWorker().size());
		click(field(widget, "newButton"), choose(new File(dir.toFile(), "run.xml")));
		assertEquals(0, widget.syncAndGetWorker().size());
		return find(widget, SequenceView.class);
	}

	// clicks the view's run button and waits for the run, which must succeed
	static void run(SequenceView view) throws Exception
	{
		click(field(view, "runButton"));
		SequenceAction action = field(view, "action");
		for (long end = System.currentTimeMillis() + 20000; !action.finished && System.currentTimeMillis() < end; )
			pause();
		assertTrue(action.finished);
		assertFalse(action.failed);
	}

	@Test
	void everyWorkerOfTheBuildIsRegistered() throws Exception
	{
		WorkerRegistry registry = WorkerRegistry.getInstance();
		for (String name : new String[] { "Amplitude.ClipWorker", "Amplitude.SquareRootWorker", "Amplitude.RmsWorker",
			"Amplitude.AmplitudeRenormalizeWorker", "Amplitude.AmplitudeSmoothingWorker", "Attribute.SpectrumAttributeWorker",
			"Filter.BandFilterWorker", "Filter.FftFilterWorker", "Geometry.GeometrySearchWorker", "Import.GridEnsembleImportWorker",
			"ModelTimeShifts.HybridModelTimeShiftWorker", "ModelTimeShifts.ModelTimeShiftWorker2", "Moveout.MoveoutScanWorker",
			"Moveout.MoveoutTrendWorker2", "Moveout.NormalMoveoutWorker", "Output.HeaderMerger", "Output.HeaderTextWriter",
			"Picker.ColumnPicker", "Picker.PeakPickWorker", "Picker.PickPlotWorker", "Picker.PickPlotWorker3",
			"Picker.SmoothDerivativeWorker", "Picker.StatisticsExporter", "Picker.ValuePickerWorker", "Selectors.HeaderEntryFilterWorker",
			"Selectors.NthTraceSelector", "Selectors.TraceRangeSelector2", "Stacks.TraceStackWorker", "Synthetic.SweepEnsembleWorker",
			"TimeShift.SliderTimeShiftWorker" })
			assertTrue(registry.hasWorkerClass("com.BrasaLin.Ensemble.Worker." + name), name);
		for (String name : new String[] { "AzimuthWorker", "PreNormalizeWorker", "PostNormalizeWorker", "RmsNormalizeWorker", "TraceHeaderWorker", "TraceExportWorker" })
			assertTrue(registry.hasWorkerClass("com.BrasaLin." + name), name);
	}
}
