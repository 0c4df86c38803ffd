/*
 * Plots each profile's picked velocity against its profile index. The panel adds itself as a
 * paintable to the plot's canvas. The canvas uses expandRanges to fit the axes and draw to paint
 * the line. setSeismicData stores the line, refreshes the canvas and passes the line on to the
 * listener.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.PickSet;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JPanel;

// The picked velocities of a line's velocity analysis against the profile, joined profile to profile.
public class VelocityView extends JPanel implements Drawable
{
	protected LwrsContext.EnsembleHolder holder;
	protected EnsembleWorker_Sequence worker;
	protected PlotPanel plot = new PlotPanel(true);
	protected SeismicLine line;
	protected GenericObjectListener listeners = new GenericObjectListener();

	public VelocityView(LwrsContext.EnsembleHolder holder, GenericObjectListener.Listener listener, EnsembleWorker_Sequence worker)
	{
		super(new BorderLayout());
		this.holder = holder;
		this.worker = worker;
		listeners.addListener(listener);
		plot.getCanvas().getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);
		plot.getCanvas().addPaintable(this, 0);
		add(plot, BorderLayout.CENTER);
	}

	public void setSeismicData(SeismicLine value)
	{
		line = value;
		plot.getCanvas().refresh();
		listeners.broadcast(this, line);
	}

	/**
	 * The remaining Drawable hooks do nothing here.
	 */
	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return 0; }
	@Override public void drawOverlay(DrawContext context) { }
	@Override public void expandValueRange(Range_Double range, int mode) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		// Draws only in pass 0, and nothing until a line is set.
		if (context.drawPass != 0 || line == null)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		g.setColor(Color.blue);
		PickSet picks = line.getPicks();
		// last holds the previous profile that has picks, so profiles without picks are bridged:
		// picks at 2 and 5 with none at 3 and 4 give one segment from 2 to 5. A single picked
		// profile draws nothing.
		for (int c = 0, last = -1; c < picks.size(); c++)
			if (picks.get(c).getPickCount() > 0)
			{
				if (last >= 0)
					g.drawLine(s.toPixelX(last), s.toPixelY(picks.get(last).velocity), s.toPixelX(c), s.toPixelY(picks.get(c).velocity));
				last = c;
			}
	}

	/**
	 * Covers the same points draw uses: x is the profile index and y the velocity, for profiles
	 * with picks only, so every segment fits the axes.
	 */
	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		if (line == null)
			return;
		PickSet picks = line.getPicks();
		for (int c = 0; c < picks.size(); c++)
			if (picks.get(c).getPickCount() > 0)
			{
				rangeX.expandRange(c);
				rangeY.expandRange(picks.get(c).velocity);
			}
	}
}
