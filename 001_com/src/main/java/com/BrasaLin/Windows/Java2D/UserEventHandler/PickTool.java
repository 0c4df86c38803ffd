package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Refraction.GLI.ModelLayer;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

// Picks a refractor in an offset (m) - time (ms) view by dragging along its arrivals: the line gives its velocity
// (getValue, m/s) and intercept time. While dragging (active) a preview layer shows the line; the release leaves the
// pick pending, and apply adds it to the layer set with setLayer(layer, false) as its deepest layer.
public class PickTool extends Abstract_KeyEventHandler
{
	public boolean active = false, pending = false, applyShift = false;
	public double shiftValue = 0;
	protected ModelLayer layer;
	protected double x0, t0, x1, t1;
	protected String error = "";

	public void setLayer(ModelLayer target, boolean preview)
	{
		layer = target;
		if (!preview || target == null || !isValid())
			return;
		target.velocities = new double[] { getValue() };
		target.thicknesses = new double[0];
		target.shiftEnabled = true;
		target.shiftValue = intercept();
	}

	protected double time(double t) { return applyShift ? t - shiftValue : t; }

	public double getValue()
	{
		double dt = time(t1) - time(t0);
		return dt == 0 ? 0 : 1000.0 * Math.abs(x1 - x0) / Math.abs(dt);
	}

	// The time (ms) at zero offset of the picked line.
	public double intercept()
	{
		return time(t1) - 1000.0 * Math.abs(x1) / getValue();
	}

	public boolean isValid()
	{
		error = "";
		if (x1 == x0 || time(t1) == time(t0))
			error = " ";
		else if ((x1 - x0) * (time(t1) - time(t0)) < 0 && Math.abs(x1) > Math.abs(x0))
			error = " ";
		return error.isEmpty();
	}

	public String getErrorMessage()
	{
		isValid();
		return error;
	}

	// Sets the thickness of the layer above so that the new refractor's intercept time matches the pick; a pick with no
	// intercept time is the direct arrival, which gives the top layer its velocity.
	public void apply()
	{
		pending = false;
		if (layer == null || !isValid())
			return;
		double v = getValue(), ti = Math.max(0, intercept());
		int n = layer.velocities.length;
		if (n == 0 || ti == 0)
		{
			layer.velocities = n == 0 ? new double[] { v } : layer.velocities;
			layer.velocities[0] = v;
			layer.setModelChanged(true);
			return;
		}
		double above = layer.velocities[n - 1];
		if (v <= above)
			return;
		double[] velocities = java.util.Arrays.copyOf(layer.velocities, n + 1);
		double[] thicknesses = java.util.Arrays.copyOf(layer.thicknesses, n);
		velocities[n] = v;
		thicknesses[n - 1] = 0;
		layer.velocities = velocities;
		layer.thicknesses = thicknesses;
		double rest = ti - layer.intercept(n);
		double h = rest / (2000.0 * Math.sqrt(1 / (above * above) - 1 / (v * v)));
		thicknesses[n - 1] = Math.max(0, h);
		layer.setModelChanged(true);
	}

	@Override
	public void mousePressed(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		x0 = x1 = wx;
		t0 = t1 = wy;
		active = true;
		pending = false;
		broadcast(this, e);
	}

	@Override
	public void mouseDragged(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (!active)
			return;
		x1 = wx;
		t1 = wy;
		broadcast(this, e);
	}

	@Override
	public void mouseReleased(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (!active)
			return;
		x1 = wx;
		t1 = wy;
		active = false;
		pending = isValid();
		broadcast(this, e);
	}

	@Override
	public void paint(Canvas canvas, Graphics2D g)
	{
		if (!active)
			return;
		ChartStyles s = canvas.getStyles();
		g.setColor(Color.magenta);
		g.drawLine(s.toPixelX(x0), s.toPixelY(t0), s.toPixelX(x1), s.toPixelY(t1));
	}
}
