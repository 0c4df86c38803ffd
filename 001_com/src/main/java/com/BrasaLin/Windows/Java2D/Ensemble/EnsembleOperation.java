/*
 * Shows one gather per plot, each Panel pairing a PlotPanel with an Ensemble and registering
 * itself on that plot's canvas. The canvas asks the panel for its extent through expandRanges and
 * then calls draw once per pass: pass 0 paints traces, pass 1 paints labels and picks. Spacing,
 * reduction, gain, sorting and the paint options live on the outer object and are read by every
 * panel at paint time, so changing them takes effect only at the next redraw or refresh.
 * beginUpdate and endUpdate nest, holding back refresh and redraw until the outermost end, which
 * refits once. Changes from the options widget are copied into options and followed by a redraw.
 */
package com.BrasaLin.Windows.Java2D.Ensemble;

import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.FftAmplitudeAttribute;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;
import com.BrasaLin.Windows.Java2D.UserEventHandler.Abstract_KeyEventHandler;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

// Gathers side by side (or one above the other, layoutMode 1), each in a plot of its own: traces as wiggles or in
// variable density, placed one after the other or at a header value, time down, optionally reduced by a velocity,
// with the picks (showPoints) and overlays on top. The options widget sets how the traces are painted.
public class EnsembleOperation extends JPanel implements GenericObjectListener.Listener
{
	public interface Listener
	{
		/**
		 * setEnsemble calls each listener after replacing a panel's gather, always with changed
		 * true.
		 */
		void onSequenceChanged(EnsembleOperation operation, int index, boolean changed);
	}

	/**
	 * startIndex shifts trace positions in uniform spacing, sortMode 1 paints traces in position
	 * order, and labelMode 1 writes trace numbers.
	 */
	public int startIndex = 0, labelMode = 0, sortMode = 0, layoutMode = 0;
	public double offset = 0;
	public boolean showPoints = false, showLines = true, interactive = true, titleVisible = true;

	protected ArrayList<Panel> panels = new ArrayList<Panel>();
	protected ArrayList<Listener> listeners = new ArrayList<Listener>();
	protected SpacingMode spacingMode = SpacingMode.UniformSpacing;
	protected String spacingTable = Tools_Ensemble.TraceTable, spacingColumn = Tools_Ensemble.OffsetColumn;
	protected EnsembleOptionsWidget optionsWidget;
	protected FftAmplitudeAttribute options = new FftAmplitudeAttribute();
	protected JPanel panelArea = new JPanel();
	protected boolean reduction = false, xFixed = false, yFixed = false;
	/**
	 * A gain of 0 scales each trace to its own largest amplitude; a positive gain is one scale
	 * shared by all traces.
	 */
	protected double reductionTime = 0, reductionVelocity = 1, gain = 0;
	protected double xMin, xMax, yMin, yMax;
	/**
	 * Nesting depth of beginUpdate calls; while above zero, refresh and redraw do nothing.
	 */
	protected int updating = 0;

	protected class Panel implements Drawable
	{
		PlotPanel plot = new PlotPanel(true);
		Ensemble ensemble = new Ensemble();
		int interpolation = 0;
		boolean xAxis = true, yAxis = true;

		Panel()
		{
			// Inverted makes time grow downwards.
			plot.getCanvas().getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);
			// Mode 0 is the only mode this panel is added with; clearOverlays adds it again after
			// emptying the canvas.
			plot.getCanvas().addPaintable(this, 0);
		}

		double position(int trace)
		{
			// In uniform spacing, startIndex 10, trace 3 and offset 0.5 give position 12.5.
			if (spacingMode == SpacingMode.UniformSpacing)
				return startIndex + trace - offset;
			int entry = ensemble.dictionary().getEntryIndex_ReturnInvalid(spacingTable, spacingColumn);
			// Without the spacing column the bare trace index is used, with no offset taken off.
			return entry < 0 ? trace : ensemble.trace(trace).header().getDouble(entry) - offset;
		}

		/**
		 * With reduction on, t = 500, reductionTime 0, x = 1000 and velocity 4000 give 500 - 250 =
		 * 250; a velocity of zero or less leaves t as it is.
		 */
		double time(double t, double x) { return reduction && reductionVelocity > 0 ? t - reductionTime - 1000.0 * Math.abs(x) / reductionVelocity : t; }

		// Half the distance to the neighbouring traces, the room a wiggle may use.
		double room()
		{
			int n = ensemble.traceCount();
			if (n < 2)
				return 0.5;
			// Only the first and last positions are used, so uneven spacing yields the average: 11
			// traces over a span of 100 give 0.5 * 100 / 10 = 5.
			double span = Math.abs(position(n - 1) - position(0));
			return span > 0 ? 0.5 * span / (n - 1) : 0.5;
		}

		@Override public boolean needsRedraw(int mode) { return false; }
		@Override public int getDrawOrder(int mode) { return 0; }
		@Override public void drawOverlay(DrawContext context) { }
		@Override public void expandValueRange(Range_Double range, int mode) { }

		@Override
		public void draw(DrawContext context, int mode)
		{
			ChartStyles s = context.styles;
			Graphics2D g = context.graphics;
			// The width option scales the room a wiggle may swing into.
			double room = room() * (options.sizeEnabled ? options.width : 1);
			Integer[] order = new Integer[ensemble.traceCount()];
			for (int i = 0; i < order.length; i++)
				order[i] = i;
			// Sorting changes only the paint order, not where a trace is placed; position is
			// computed again on each comparison.
			if (sortMode == 1)
				java.util.Arrays.sort(order, (a, b) -> Double.compare(position(a), position(b)));
			for (int k = 0; k < order.length; k++)
			{
				int i = order[k];
				EnsembleTrace trace = ensemble.trace(i);
				double x = position(i);
				// Only selected traces that have data are painted.
				if (context.drawPass == 0 && trace.hasData() && trace.paintInfo.selected)
					drawTrace(g, s, trace.data(), x, room);
				if (context.drawPass == 1)
				{
					if (labelMode == 1 || options.flag)
					{
						g.setColor(Color.darkGray);
						// The trace number goes 12 pixels below the top of the plot area, over the
						// trace.
						g.drawString(Integer.toString(i), s.toPixelX(x), s.getArea().y + 12);
					}
					if (showPoints)
						drawPicks(g, s, trace, x);
				}
			}
		}

		void drawTrace(Graphics2D g, ChartStyles s, FloatArrayWrapper data, double x, double room)
		{
			// The floor of 1e-20 keeps an all-zero trace from dividing by zero; samples above a
			// fixed gain clip at full room.
			float max = gain > 0 ? (float) gain : Math.max(1e-20f, data.absoluteMax());
			double first = data.getFirstSampleCoord_WithShifts(), dt = data.getSampleInterval();
			int px0 = s.toPixelX(x), lastX = px0, lastY = 0;
			// Variable density is used when the panel's interpolation is 1 or the first radio
			// option is off; otherwise wiggles are drawn.
			boolean density = interpolation == 1 || !options.firstRadioSelected;
			for (int j = 0; j < data.length(); j++)
			{
				double a = Math.max(-1, Math.min(1, data.getSample(j) / max));
				int py = s.toPixelY(time(first + j * dt, x)), px = s.toPixelX(x + room * a);
				if (density)
				{
					// Grey steps from black at amplitude +1 to white at -1, in count levels: with
					// count 5, amplitude 0 gives round(0.5 * 4) = 2, then 2 * 255 / 4 = 127.
					int level = (int) Math.round((1 - (a + 1) / 2) * Math.max(1, options.count - 1)) * 255 / Math.max(1, options.count - 1);
					g.setColor(new Color(level, level, level));
					int half = Math.max(1, Math.abs(s.toPixelX(x + room) - px0));
					// Each sample fills a strip twice the room wide, from its own time down to the
					// next sample's time, at least one pixel each way.
					g.fillRect(px0 - half, py, 2 * half, Math.max(1, Math.abs(s.toPixelY(time(first + (j + 1) * dt, x)) - py)));
					continue;
				}
				// Each sample draws a horizontal line from the trace's axis out to its amplitude,
				// in the first colour on the positive side and the second on the negative; a zero
				// sample draws neither.
				if (a > 0 && options.firstColorEnabled)
				{
					g.setColor(options.firstColor);
					g.drawLine(px0, py, px, py);
				}
				else if (a < 0 && options.secondColorEnabled)
				{
					g.setColor(options.secondColor);
					g.drawLine(px, py, px0, py);
				}
				// The outline joins consecutive samples; j > 0 is needed because lastY holds no
				// sample's point before the first one.
				if (showLines && options.optionEnabled && j > 0)
				{
					g.setColor(Color.black);
					g.drawLine(lastX, lastY, px, py);
				}
				lastX = px;
				lastY = py;
			}
		}

		void drawPicks(Graphics2D g, ChartStyles s, EnsembleTrace trace, double x)
		{
			EnsembleFirstBreakPickPlotData picks = ensemble.pickPlotData();
			for (int p = 0; p < picks.size(); p++)
			{
				EnsembleFirstBreakPickPlotData.Entry e = picks.getEntry(p);
				// Each pick names a trace header column that holds the pick time; picks whose
				// column is missing are skipped.
				int entry = ensemble.dictionary().getEntryIndex_ReturnInvalid(Tools_Ensemble.TraceTable, e.name);
				if (entry < 0)
					continue;
				float t = trace.header().getFloat(entry);
				// Times at or below -9999 are treated as no pick.
				if (t <= -9999.0f)
					continue;
				g.setColor(e.color);
				// The pick time is reduced the same way as the samples, so symbols stay on the
				// traces they belong to.
				LinePlot.drawSymbol(g, e.symbol, s.toPixelX(x), s.toPixelY(time(t, x)), e.size / 2, true);
			}
		}

		@Override
		public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
		{
			double room = room();
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				double x = position(i);
				// Traces without data still widen x by their room on each side.
				rangeX.expandRange(x - room);
				rangeX.expandRange(x + room);
				if (!trace.hasData())
					continue;
				FloatArrayWrapper data = trace.data();
				rangeY.expandRange(time(data.getFirstSampleCoord_WithShifts(), x));
				// The y extent runs from the first sample to one interval past the last, both
				// reduced at the trace's position.
				rangeY.expandRange(time(data.getFirstSampleCoord_WithShifts() + data.length() * data.getSampleInterval(), x));
			}
		}
	}

	public EnsembleOperation(int count)
	{
		super(new BorderLayout());
		// Panels must exist before buildPanels puts them on screen.
		setSeriesCount(count);
		add(panelArea, BorderLayout.CENTER);
		buildPanels();
	}

	public void addListener(Listener listener) { listeners.add(listener); }

	public void setSeriesCount(int count)
	{
		// New panels start with empty gathers; removed ones are dropped along with their gathers.
		while (panels.size() < count)
			panels.add(new Panel());
		// Shrinking keeps at least one panel: a count of 0 with three panels leaves one.
		while (panels.size() > Math.max(1, count))
			panels.remove(panels.size() - 1);
	}

	// Lays the panels out again (after the count, layout or options widget changed).
	public void buildPanels()
	{
		panelArea.removeAll();
		// layoutMode 1 stacks the plots in one column; any other value puts them in one row.
		panelArea.setLayout(layoutMode == 1 ? new GridLayout(0, 1) : new GridLayout(1, 0));
		for (Panel p : panels)
		{
			p.plot.setInteractive(interactive);
			p.plot.setTitleEnabled(titleVisible);
			panelArea.add(p.plot);
		}
		if (optionsWidget != null)
			add(optionsWidget, BorderLayout.NORTH);
		revalidate();
	}

	public void setOptionsWidget(EnsembleOptionsWidget widget)
	{
		optionsWidget = widget;
		// Options are copied in at once, so painting matches the widget before its first change.
		widget.getChangeBroadcaster().addListener(this);
		widget.applySettings(options);
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object argument)
	{
		// Events from senders other than the options widget are ignored.
		if (sender != optionsWidget)
			return;
		optionsWidget.applySettings(options);
		redraw();
	}

	public void setEnsemble(int index, Ensemble ensemble)
	{
		// A null gather is replaced by an empty one so painting never meets null; nothing is
		// repainted here.
		panels.get(index).ensemble = ensemble == null ? new Ensemble() : ensemble;
		for (Listener l : listeners)
			l.onSequenceChanged(this, index, true);
	}

	public Ensemble getEnsemble(int index) { return panels.get(index).ensemble; }
	public Canvas getLayer(int index) { return panels.get(index).plot.getCanvas(); }
	public void setSpacingMode(SpacingMode mode) { spacingMode = mode; }

	public void setSpacingHeader(String table, String column)
	{
		spacingTable = table;
		spacingColumn = column;
	}

	// Puts the traces of each panel in the order of the spacing header, where they have it.
	public void sortTraces()
	{
		for (Panel p : panels)
			if (p.ensemble.dictionary().getEntryIndex_ReturnInvalid(spacingTable, spacingColumn) >= 0)
				p.ensemble.sortDouble(0, spacingTable, spacingColumn);
	}

	public void setLayer(int index, Abstract_KeyEventHandler handler) { getLayer(index).addHandler(handler); }
	public void addOverlay(int index, Drawable drawable, int mode) { getLayer(index).addPaintable(drawable, mode); }

	public void clearOverlays()
	{
		for (Panel p : panels)
		{
			// Clearing the canvas removes every paintable, so the panel adds itself back or its
			// gather would no longer be painted.
			p.plot.getCanvas().clear();
			p.plot.getCanvas().addPaintable(p, 0);
		}
	}

	public void clear()
	{
		for (Panel p : panels)
		{
			p.ensemble = new Ensemble();
			p.plot.getCanvas().clearHandlers();
		}
		clearOverlays();
	}

	public void setInterpolation(int index, int mode) { panels.get(index).interpolation = mode; }

	public void setMode(int mode)
	{
		for (Panel p : panels)
			p.interpolation = mode;
	}

	// Mode 0 shows the axis (0 across, 1 down), mode 1 hides it.
	public void setAxisMode(int axis, int mode)
	{
		for (Panel p : panels)
		{
			// Any axis number other than 0 is taken as the vertical axis.
			if (axis == 0)
				p.xAxis = mode == 0;
			else
				p.yAxis = mode == 0;
			p.plot.setAxesVisible(p.xAxis, p.yAxis);
		}
	}

	public void setAxisTypes(int xMode, int yMode)
	{
		setAxisMode(0, xMode);
		setAxisMode(1, yMode);
	}

	public void setAxisLabels(int index, int axisKind, String xLabel, String yLabel)
	{
		panels.get(index).plot.setXLabel(xLabel);
		panels.get(index).plot.setYLabel(yLabel);
	}

	public void setGrid(boolean visible, Color color, int width)
	{
		for (Panel p : panels)
			p.plot.setGridVisible(visible, visible);
	}

	// Fills the positive lobes with the colour, percent opaque.
	public void setShading(Color color, double percent)
	{
		// Opacity is percent times 2.55, clamped: 50 percent gives alpha 127.
		options.firstColor = new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) Math.max(0, Math.min(255, 2.55 * percent)));
		options.firstColorEnabled = true;
	}

	public void setMargins(int horizontal, int vertical) { panelArea.setBorder(BorderFactory.createEmptyBorder(vertical, horizontal, vertical, horizontal)); }

	public void setVelocity(boolean enabled, double time, double velocity)
	{
		reduction = enabled;
		reductionTime = time;
		reductionVelocity = velocity;
	}

	// The amplitude that fills a trace's room; 0 scales each trace to its own largest amplitude.
	public void setGain(double min, double max, double step) { gain = Math.max(Math.abs(min), Math.abs(max)); }

	/**
	 * Stored ranges take effect at the next refresh.
	 */
	public void setRange(boolean fixed, double min, double max)
	{
		xFixed = fixed;
		xMin = min;
		xMax = max;
	}

	public void setYAxisRange(boolean fixed, double min, double max)
	{
		yFixed = fixed;
		yMin = min;
		yMax = max;
	}

	public void setAxisRanges(int index, boolean autoX, double x0, double x1, boolean autoY, double y0, double y1)
	{
		// Auto means not fixed, so the stored bounds are then ignored.
		setRange(!autoX, x0, x1);
		setYAxisRange(!autoY, y0, y1);
	}

	public void beginUpdate() { updating++; }

	public void endUpdate()
	{
		// Every beginUpdate needs an endUpdate; extra calls stay at zero, and the last one refits.
		updating = Math.max(0, updating - 1);
		if (updating == 0)
			refresh();
	}

	// Fits each plot to its gather, keeping the fixed ranges.
	public void refresh()
	{
		if (updating > 0)
			return;
		try
		{
			for (Panel p : panels)
			{
				Canvas c = p.plot.getCanvas();
				c.refresh();
				ChartStyles s = c.getStyles();
				// Only the fixed axes take the stored bounds; the others keep the extent the
				// canvas refresh left. With only x fixed at 0 to 50, y stays as fitted.
				if (xFixed || yFixed)
					s.setView(xFixed ? xMin : s.visibleMinX(), xFixed ? xMax : s.visibleMaxX(), yFixed ? yMin : s.visibleMinY(), yFixed ? yMax : s.visibleMaxY());
				c.redraw();
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void resetZoom() { refresh(); }

	public void redraw()
	{
		if (updating > 0)
			return;
		for (Panel p : panels)
			p.plot.getCanvas().redraw();
	}

	public JComponent getPanel(int index) { return panels.get(index).plot; }
}
