package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JPanel;

// The picked values of a line against the profile: for each profile, the time (row) of its largest value.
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

	protected int peak(float[] column)
	{
		int best = 0;
		for (int r = 1; r < column.length; r++)
			if (column[r] > column[best])
				best = r;
		return best;
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return 0; }
	@Override public void drawOverlay(DrawContext context) { }
	@Override public void expandValueRange(Range_Double range, int mode) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		if (context.drawPass != 0 || line == null || line.values == null)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		g.setColor(Color.blue);
		for (int c = 1; c < line.values.length; c++)
			g.drawLine(s.toPixelX(c - 1), s.toPixelY(peak(line.values[c - 1])), s.toPixelX(c), s.toPixelY(peak(line.values[c])));
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		if (line == null || line.values == null || line.values.length == 0)
			return;
		rangeX.expandRange(0);
		rangeX.expandRange(line.values.length - 1);
		rangeY.expandRange(0);
		rangeY.expandRange(line.values[0].length);
	}
}
