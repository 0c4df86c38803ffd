package com.BrasaLin;

import static com.BrasaLin.TestFields.field;
import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.Seismic.CmpGather;
import com.SoldeBex.Data.Seismic.SparseCmpGatherManager;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOperation;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleViewer;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Refraction.RefractionTimeWidget;
import com.BrasaLin.Windows.Segy.SegyTraceWidget;
import com.BrasaLin.Windows.Stack.ApplicationMenu;
import com.BrasaLin.Windows.Stack.StackMenu;
import com.BrasaLin.Windows.Stack.StackPanel;
import com.BrasaLin.Windows.Synthetic.SyntheticDataset;
import com.BrasaLin.Windows.Synthetic.SyntheticMenu;
import com.BrasaLin.Windows.Synthetic.SyntheticWindow;

import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

// The jobs the application, synthetic and stack menus reach (stack, volume, SEG-Y tools, synthetic), run on the line
// of 3 shots x 12 channels with its SEG-Y traces.
class JoinStackJobsTest extends Part002Fixture
{
	static AbstractButton item(Object menu, String name) throws Exception
	{
		return field(menu, name);
	}

	RefractionModel line() throws Exception
	{
		TestProjects.useProjectsFolder(dir);
		TestProjects.writeLineWithTraces("Line3");
		return TestProjects.open("Line3");
	}

	// the ensemble viewer shows the gather of the shot selected, with its samples; the synthetic window builds its
	// layered model; the sort item bins the traces whose midpoint lies within 100 m of a node of its 5000 m grid into
	// CMP gathers (the shots' and receivers' positions come with the traces read), which the stack viewer's gather
	// check then draws on its map
	@Test
	void applicationMenuJobs() throws Exception
	{
		RefractionModel project = line();
		ApplicationMenu menu = menu(ApplicationMenu.class);
		click(item(menu, "ensembleItem"));
		EnsembleViewer viewer = (EnsembleViewer)shown();
		SwingUtilities.invokeAndWait(() -> Messenger.broadcast(Messenger.Message.ShotSelected, null, 1));
		Ensemble gather = ((EnsembleOperation)field(viewer, "view")).getEnsemble(0);
		assertEquals(TestProjects.Channels, gather.traceCount());
		int breakSample = (int)Math.ceil(TestProjects.firstBreakMs(1, 0) / TestProjects.SampleMs);
		assertEquals(0, gather.trace(0).data().getSample(breakSample - 1));
		assertNotEquals(0, gather.trace(0).data().getSample(breakSample + 2));

		click(item(menu, "syntheticItem"));
		SyntheticWindow synthetic = (SyntheticWindow)shown();
		click(item(synthetic, "layerButton"));
		assertTrue(((SyntheticDataset)field(synthetic, "dataset")).size() > 0);

		click(item(menu, "sortItem"));
		for (Object worker : (List<?>)field(project.getThreadPool(), "workers"))
			((Thread)worker).join(20000);
		SparseCmpGatherManager gathers = project.getSparseCmpGatherManager();
		assertEquals(1, gathers.size());
		CmpGather cmp = gathers.getGathers().iterator().next();
		assertEquals(0, cmp.X);
		assertEquals(3, cmp.Traces.size());
		click(item(menu, "propertiesItem"));
		StackPanel stack = (StackPanel)shown();
		click(item(stack, "gatherCheck"));
		assertEquals(true, field(stack, "gatherReady"));
	}

	// the SEG-Y trace viewer opens the file chosen; a trace number typed in shows the samples of ten traces from it on
	@Test
	void syntheticMenuShowsTheTracesOfASegyFile() throws Exception
	{
		line();
		File segy = TestProjects.segyShots(new File(dir.toFile(), "view.sgy"));
		click(item(menu(SyntheticMenu.class), "traceItem"), choose(segy));
		SegyTraceWidget widget = (SegyTraceWidget)shown();
		JTextField number = field(widget, "traceNumberField");
		SwingUtilities.invokeAndWait(() -> {
			number.setText("3");
			number.postActionEvent();
		});
		TableModel samples = ((com.BrasaLin.Windows.Shared.ScrollableTablePanel)field(widget, "traceTable")).getTable().getModel();
		assertEquals(TestProjects.Samples, samples.getRowCount());
		double after = 80 * TestProjects.SampleMs / 1000.0 - TestProjects.firstBreakMs(0, 2) / 1000.0;
		assertEquals(Math.sin(2 * Math.PI * 30 * after) * Math.exp(-after / 0.05), Double.parseDouble(samples.getValueAt(80, 1).toString()), 1e-5);
		assertEquals(0.0, Double.parseDouble(samples.getValueAt(0, 1).toString()));
	}

	// the refraction time map gives each node of the project grid the time of the analysis' branch at the offset
	// typed (1000 m by default): 20 ms + 1000 m / 2000 m/s
	@Test
	void stackMenuMapsTheRefractionTime() throws Exception
	{
		RefractionModel project = line();
		project.gridConversion().setBinCounts(3, 1);
		project.getTimeModel().selectNear(500, 0, 10);
		project.getTimeModel().setPicks(3, new double[] { 100, 200, 400 }, new double[] { 70, 120, 220 });
		project.getTimeModel().update();
		click(item(menu(StackMenu.class), "timeItem"));
		RefractionTimeWidget widget = (RefractionTimeWidget)shown();
		click(item(widget, "computeButton"));
		List<?> layers = field(((PlotPanel)field(widget, "plotWidget")).getCanvas(), "entries");
		float[][] times = ((ExecutionFlags)field(layers.get(0), "drawable")).getValues();
		assertEquals(3, times.length);
		for (float[] row : times)
			assertEquals(520f, row[0], 1e-3);
	}
}
