/*
 * Splits the window into the pick-column table and a plot of the gather held by PickingWindow. Key
 * presses reach handleGenericObjectListener through PickHandler. pick then writes the time into
 * the trace header, merges that column into the project's trace table, finishes the ensemble, and
 * announces the change to local listeners and to the Messenger. A new gather from PickingWindow
 * replaces the ensemble. Other senders only redraw and pass their argument on. GatherLayer draws
 * wiggles in draw pass 0 and pick symbols in pass 1.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

// First-break picking on the gather of the picking window (PickingWindow): the traces as wiggles with their picks; a key press over the plot
// sets (P or space) or clears (Delete) the pick of the selected pick column on the trace under the pointer.
public class PickPanel extends JPanel implements ApplicationFrame, GenericObjectListener.Listener
{
	/**
	 * Kept non-null because setEnsemble turns null into an empty Ensemble, so drawing and picking
	 * need no null checks.
	 */
	protected Ensemble ensemble = new Ensemble();
	protected PickTableScrollPane pickTable = new PickTableScrollPane();
	protected PlotPanel plot = new PlotPanel(true);
	protected PickHandler pickHandler = new PickHandler();
	protected GenericObjectListener objectListener = new GenericObjectListener();

	public PickPanel()
	{
		super(new BorderLayout());
		try
		{
			pickTable.getListener().addListener(this);
			pickTable.table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			plot.getCanvas().getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);
			plot.getCanvas().addPaintable(new GatherLayer(), 0);
			plot.getCanvas().addHandler(pickHandler);
			pickHandler.addListener(this);
			add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pickTable, plot), BorderLayout.CENTER);
			// Registers before taking the current gather, so later gather changes from
			// PickingWindow reach setEnsemble.
			PickingWindow.getInstance().getListener().addListener(this);
			setEnsemble(PickingWindow.getInstance().getEnsemble());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public GenericObjectListener getObjectListener() { return objectListener; }
	public Ensemble getEnsemble() { return ensemble; }

	public void setEnsemble(Ensemble value)
	{
		ensemble = value == null ? new Ensemble() : value;
		pickTable.setEnsemble(ensemble);
		plot.getCanvas().refresh();
	}

	// The pick column chosen in the table, null when none is chosen.
	protected String selectedColumn()
	{
		EnsembleFirstBreakPickPlotData picks = ensemble.pickPlotData();
		// The selected row indexes pickPlotData. A selection past the current number of pick
		// columns counts as none.
		int row = pickTable.table.getSelectedRow();
		if (row < 0 || row >= picks.size())
			return null;
		return picks.getEntry(row).name;
	}

	protected void pick(double x, double time, boolean clear) throws Exception
	{
		// Trace i sits at x = i, so rounding takes the nearest trace: x 3.4 gives trace 3 and 3.6
		// gives trace 4. Points left of -0.5 or past the last trace do nothing.
		int index = (int) Math.round(x);
		String column = selectedColumn();
		if (column == null || index < 0 || index >= ensemble.traceCount())
			return;
		// A column missing from the ensemble's trace dictionary leaves the pick unchanged.
		int entry = ensemble.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, column);
		if (entry < 0)
			return;
		// Clearing writes -9999, which the drawing skips; otherwise the pointer's y value is
		// stored as the time.
		ensemble.trace(index).header().putFloat(entry, clear ? -9999.0f : (float) time);
		// The header is written first, then merged into the project's trace table, and only then
		// are listeners told, so they read the new value.
		RefractionModel.getInstance().traceTable().mergeHeaderValue(ensemble, column);
		RefractionModel.getInstance().finishEnsemble(ensemble);
		objectListener.broadcast(this, column);
		Messenger.broadcast(Messenger.Message.PicksChanged, this, column);
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object argument)
	{
		try
		{
			if (sender == pickHandler)
			{
				// Keys other than P, space and Delete do nothing, and the return below keeps them
				// from causing a redraw.
				if (pickHandler.keyCode == KeyEvent.VK_P || pickHandler.keyCode == KeyEvent.VK_SPACE)
					pick(pickHandler.x, pickHandler.y, false);
				else if (pickHandler.keyCode == KeyEvent.VK_DELETE)
					pick(pickHandler.x, pickHandler.y, true);
				return;
			}
			if (sender instanceof PickingWindow)
			{
				// Pick-plane changes from PickingWindow carry a plane instead of an Ensemble and
				// are ignored here.
				if (argument instanceof Ensemble)
					setEnsemble((Ensemble) argument);
				return;
			}
			// Other senders, such as the pick table after a style edit, get a redraw, and their
			// argument is passed on to this panel's listeners.
			plot.getCanvas().redraw();
			objectListener.broadcast(this, argument);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// The traces as wiggles side by side (x = trace number, y = time in ms) and the picks as symbols.
	protected class GatherLayer implements Drawable
	{
		/**
		 * The layer draws only through draw: it never asks for a redraw and draws no overlay.
		 */
		@Override public boolean needsRedraw(int mode) { return false; }
		@Override public int getDrawOrder(int mode) { return 0; }
		@Override public void drawOverlay(DrawContext context) { }
		@Override public void expandValueRange(Range_Double range, int mode) { }

		@Override
		public void draw(DrawContext context, int mode)
		{
			ChartStyles s = context.styles;
			Graphics2D g = context.graphics;
			EnsembleFirstBreakPickPlotData picks = ensemble.pickPlotData();
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				// Wiggles are drawn only in pass 0 and symbols only in pass 1, so symbols land
				// over the traces.
				if (context.drawPass == 0 && trace.hasData())
				{
					FloatArrayWrapper data = trace.data();
					// Each trace is scaled to its own absolute maximum so its peak swings 0.45
					// trace widths from its centre. The floor avoids dividing by zero on an
					// all-zero trace.
					float max = Math.max(1e-20f, data.absoluteMax());
					g.setColor(Color.black);
					int lastX = 0, lastY = 0;
					for (int j = 0; j < data.length(); j++)
					{
						int px = s.toPixelX(i + 0.45 * data.getSample(j) / max);
						// Sample j sits at first + j × interval; a first sample of 0 and an
						// interval of 2 give 0, 2, 4.
						int py = s.toPixelY(data.getFirstSampleCoord_WithShifts() + j * data.getSampleInterval());
						if (j > 0)
							g.drawLine(lastX, lastY, px, py);
						lastX = px;
						lastY = py;
					}
				}
				if (context.drawPass != 1)
					continue;
				for (int p = 0; p < picks.size(); p++)
				{
					EnsembleFirstBreakPickPlotData.Entry e = picks.getEntry(p);
					int entry = ensemble.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, e.name);
					if (entry < 0)
						continue;
					float time = trace.header().getFloat(entry);
					// Picks at or below -9999 draw no symbol.
					if (time <= -9999.0f)
						continue;
					g.setColor(e.color);
					LinePlot.drawSymbol(g, e.symbol, s.toPixelX(i), s.toPixelY(time), e.size / 2, true);
				}
			}
		}

		@Override
		public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
		{
			if (ensemble.traceCount() < 1)
				return;
			// x runs from -1 to traceCount so the wiggles of the outer traces stay inside the
			// plot.
			rangeX.expandRange(-1);
			rangeX.expandRange(ensemble.traceCount());
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				if (!trace.hasData())
					continue;
				// y spans from the first sample to one interval past the last; 500 samples at
				// interval 2 from 0 give 0 to 1000.
				rangeY.expandRange(trace.data().getFirstSampleCoord_WithShifts());
				rangeY.expandRange(trace.data().getFirstSampleCoord_WithShifts() + trace.data().length() * trace.data().getSampleInterval());
			}
		}
	}
}
