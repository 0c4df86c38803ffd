package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;
import static com.BrasaLin.TestFields.field;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.BrasaLin.Action.Tomography.TomographyInversion;
import com.BrasaLin.Refraction.RefractionAnalysis;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickCurve;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ModelEditHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.TracePickHandler;
import com.BrasaLin.Windows.Refraction.ChartExportDialog;
import com.BrasaLin.Windows.Refraction.ChartPanel;
import com.BrasaLin.Windows.Refraction.Tomography.InteractiveTomoPanel;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.VnsMenu;

import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The stack view's corrections, the chart export dialog's Apply and the interactive tomography window's picks, each
// doing the work its name says, run on the line project of TestProjects (3 shots x 12 channels, first break 20 ms +
// offset / 2000 m/s).
class RestoredCallsJobsTest extends Part002Fixture
{
	@BeforeEach
	void openLine() throws Exception
	{
		model = TestProjects.openLine(dir, false);
	}

	static void onEventThread(java.util.concurrent.Callable<?> work) throws Exception
	{
		Exception[] failed = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try { work.call(); }
			catch (Exception e) { failed[0] = e; }
		});
		if (failed[0] != null)
			throw failed[0];
	}

	// the corrections of the stack view's gather (StackPanel.handlePick) shift each trace by the statics that the
	// tomography inversion keeps for its shot and its receiver
	@Test
	void stackViewCorrectionsShiftEachTraceByItsStatics() throws Exception
	{
		Table_Abstract shots = model.shotTable(), receivers = model.receiverTable();
		int s = shots.column_append(TomographyInversion.ShotStaticsColumn, DataType.Double);
		int r = receivers.column_append(TomographyInversion.ReceiverStaticsColumn, DataType.Double);
		for (int row = 0; row < shots.row_count(); row++)
			shots.putDouble(row, s, 10.0 * (row + 1));
		for (int row = 0; row < receivers.row_count(); row++)
			receivers.putDouble(row, r, -row);
		Ensemble traces = new Ensemble();
		model.ensemble_Shot(traces, TestProjects.shotStation(1), false);
		model.getSeismicData().traceTable().fillEnsembleHeaders(traces);
		model.applyCorrections(traces, true, true);
		model.prepareEnsemble(traces);
		assertEquals(TestProjects.Channels, traces.traceCount());
		for (int c = 0; c < TestProjects.Channels; c++)
			assertEquals(20 - c, traces.trace(c).data().getFirstSampleCoord_WithShifts(), 1e-4);
	}

	// in the chart export dialog, a click on the map makes an analysis point, the picks on its gather fit its line,
	// and Apply keeps the point in the project's database
	@Test
	void chartExportApplyKeepsTheEditedModel() throws Exception
	{
		ChartExportDialog[] dialog = new ChartExportDialog[1];
		onEventThread(() -> dialog[0] = new ChartExportDialog());
		ChartPanel panel = field(dialog[0], "chartPanel");
		ControlPointHandler map = field(panel, "pickHandler");
		ModelEditHandler picks = field(panel, "modelEventSource");
		map.worldX = 500;
		onEventThread(() -> { panel.handleMapClick(); return null; });
		for (int c = 0; c < TestProjects.Channels; c++)
		{
			picks.pickX = TestProjects.offset(1, c);
			picks.pickY = TestProjects.firstBreakMs(1, c);
			picks.pickZ = 1;
			onEventThread(() -> { panel.handleGenericObjectListener(picks, null); return null; });
		}
		click(field(dialog[0], "applyButton"));

		Table_Abstract kept = model.database().queryTable(RefractionModel.AnalysisTableName, "SELECT * FROM " + RefractionModel.AnalysisTableName, 0);
		assertEquals(1, kept.row_count());
		assertEquals(500, kept.getDouble(0, kept.column_indexOfColumn(RefractionAnalysis.XColumn)), 1e-6);
		assertEquals(2000, kept.getDouble(0, kept.column_indexOfColumn(RefractionAnalysis.VelocityColumn)), 1e-3);
		assertEquals(20, kept.getDouble(0, kept.column_indexOfColumn(RefractionAnalysis.InterceptColumn)), 1e-3);
	}

	// the interactive tomography window (VNS menu): a branch dragged on the gather of the selected node is kept as
	// that node's velocity, and the selection is cleared for the next node
	@Test
	void tomographyPickIsKeptAtItsNode() throws Exception
	{
		click(field(menu(VnsMenu.class), "secondItem"));
		InteractiveTomoPanel panel = (InteractiveTomoPanel)shown();
		PickModel nodes = model.getPickModel();
		nodes.selectLocation(550, 0, 1500, 50);
		TracePickHandler gather = field(panel, "pickHandler");
		onEventThread(() -> {
			MouseEvent press = new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1);
			gather.mousePressed(null, press, 100, 70);
			gather.mouseDragged(null, press, 500, 270);
			gather.mouseReleased(null, press, 500, 270);
			return null;
		});
		assertNull(nodes.getActiveCurve());
		assertEquals(1, nodes.getNodeCount());
		List<PickCurve> kept = field(nodes, "nodes");
		assertEquals(2000, kept.get(0).velocity, 1e-6);
	}
}
