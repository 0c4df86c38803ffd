/*
 * A split pane with the gather on the left and the stack plot on the right. The view registers
 * itself as a paintable of the plot canvas and draws the stack with amplitude across and time
 * down, plus an optional model curve. Callers set the ensemble and time range, call compute to
 * fill stack, then call updateScales or redraw. start and end are shared by the gather's axis,
 * compute and draw.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Stack.ExecutionGuard;
import com.BrasaLin.Stack.StackCalculator;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOperation;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;

import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JSplitPane;

// A gather and its stack: the traces whose offset lies in the stack parameters' range averaged over time; the stack
// model named (a velocity function) can be drawn over the stack.
public class StackView extends JSplitPane implements Drawable
{
	protected StackPanel owner;
	protected StackParameters parameters = new StackParameters();
	protected StackCalculator calculator = new StackCalculator();
	protected EnsembleOperation gatherView = new EnsembleOperation(1);
	protected PlotPanel stackPlot = new PlotPanel(true);
	protected Ensemble ensemble;
	protected String stackName;
	/**
	 * Empty until compute runs, or after it runs with no ensemble; draw and expandRanges then show
	 * nothing.
	 */
	protected float[] stack = new float[0];
	protected double start = 0, end = 1000;
	protected boolean overlay = false;

	public StackView(StackPanel owner)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);
		this.owner = owner;
		gatherView.setSpacingMode(SpacingMode.TraceHeader);
		gatherView.buildPanels();
		stackPlot.getCanvas().getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);
		stackPlot.getCanvas().addPaintable(this, 0);
		setLeftComponent(gatherView);
		setRightComponent(stackPlot);
		// The gather keeps 70% of any extra width when the pane is resized.
		setResizeWeight(0.7);
	}

	public StackParameters getStackParameters() { return parameters; }
	public void setStackName(String name) { stackName = name; }
	public void setEnsembleOptions(EnsembleOptionsWidget widget) { gatherView.setOptionsWidget(widget); gatherView.buildPanels(); }
	public void setDisplayEnabled(boolean enabled) { gatherView.setVisible(enabled); }
	public void setOverlayEnabled(boolean enabled) { overlay = enabled; }

	public void setTimeRange(double from, double to)
	{
		start = from;
		end = to;
		// The gather's time axis follows the same range that is used for the stack.
		gatherView.setYAxisRange(true, from, to);
	}

	public void setEnsemble(Ensemble value)
	{
		ensemble = value;
		gatherView.setEnsemble(0, value);
	}

	public void compute()
	{
		if (ensemble == null)
		{
			stack = new float[0];
			return;
		}
		int offset = ensemble.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, Tools_Ensemble.OffsetColumn);
		float[] offsets = new float[ensemble.traceCount()];
		// Offsets are taken as absolute values, so traces on both sides of the source count alike.
		// With no offset column, every offset is 0.
		for (int i = 0; i < offsets.length; i++)
			offsets[i] = offset < 0 ? 0 : Math.abs(ensemble.trace(i).header().getFloat(offset));
		// The stack's sample step comes from the parameters when positive, else from the first
		// trace's sample interval, else 4.
		double step = parameters.getStep() > 0 ? parameters.getStep() : (ensemble.traceCount() > 0 && ensemble.trace(0).hasData() ? ensemble.trace(0).data().getSampleInterval() : 4);
		stack = calculator.computeStack(ensemble, offsets, (float) parameters.getMinOffset(), (float) parameters.getMaxOffset(), start, end, step);
	}

	public void updateScales()
	{
		gatherView.refresh();
		stackPlot.getCanvas().refresh();
	}

	public void redraw()
	{
		gatherView.redraw();
		stackPlot.getCanvas().redraw();
	}

	// The stack model's value under the first trace, a curve over time.
	protected double[] modelCurve()
	{
		try
		{
			// No overlay is drawn unless it is enabled, a model is named and a trace exists. A
			// model missing from the registry, or a missing shot X or Y column, also gives null.
			if (!overlay || stackName == null || ensemble == null || ensemble.traceCount() < 1)
				return null;
			ExecutionGuard model = RefractionModel.getInstance().getInterpolatorRegistry().get(stackName);
			int x = ensemble.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.XColumn);
			int y = ensemble.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.ShotTable, Tools_Ensemble.YColumn);
			if (model == null || x < 0 || y < 0)
				return null;
			// The model is evaluated at the first trace's shot position only.
			double px = ensemble.trace(0).header().getDouble(x), py = ensemble.trace(0).header().getDouble(y);
			double[] curve = new double[stack.length];
			// One value per stack sample, spread evenly from start to end: start 0, end 1000 and
			// 501 samples give steps of 2. Math.max keeps a single-sample curve from dividing by
			// zero.
			for (int i = 0; i < curve.length; i++)
				curve[i] = model.valueAt(px, py, start + i * (end - start) / Math.max(1, curve.length - 1));
			return curve;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return 0; }
	@Override public void drawOverlay(DrawContext context) { }
	@Override public void expandValueRange(Range_Double range, int mode) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		// At least two samples are needed to draw a segment; dt spreads the samples evenly from
		// start to end.
		if (context.drawPass != 0 || stack.length < 2)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		double dt = (end - start) / (stack.length - 1);
		g.setColor(Color.black);
		for (int i = 1; i < stack.length; i++)
			g.drawLine(s.toPixelX(stack[i - 1]), s.toPixelY(start + (i - 1) * dt), s.toPixelX(stack[i]), s.toPixelY(start + i * dt));
		double[] curve = modelCurve();
		if (curve == null)
			return;
		double max = 1e-20;
		for (double v : curve)
			max = Math.max(max, Math.abs(v));
		// The curve is rescaled so its largest magnitude equals the stack's peak: with a stack
		// peak of 0.5 and a curve peak of 2000, a curve value of 1000 is drawn at 0.25. The 1e-20
		// floors avoid dividing by zero.
		float amp = 1e-20f;
		for (float v : stack)
			amp = Math.max(amp, Math.abs(v));
		g.setColor(Color.red);
		for (int i = 1; i < curve.length; i++)
			g.drawLine(s.toPixelX(amp * curve[i - 1] / max), s.toPixelY(start + (i - 1) * dt), s.toPixelX(amp * curve[i] / max), s.toPixelY(start + i * dt));
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		for (float v : stack)
			rangeX.expandRange(v);
		// The time range is added only when there is a stack, so an empty view does not stretch
		// the axis.
		if (stack.length > 0)
		{
			rangeY.expandRange(start);
			rangeY.expandRange(end);
		}
	}
}
