package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickCurve;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.ChartStyles;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

// Picks a first-arrival branch on a gather (offset across, time down) by dragging along it; when the display is
// reduced by a velocity the times are turned back into true times. While dragging, pickChanged is set and the
// branch velocity (getPickValue, m/s) is known; the release sets pickFinished. copyTo puts the branch into a curve.
public class TracePickHandler extends Abstract_KeyEventHandler
{
	public boolean reductionEnabled = false, pickChanged = false, pickFinished = false;
	public double reductionVelocity = 0;
	protected boolean dragging = false;
	protected double x0, t0, x1, t1;

	protected double trueTime(double x, double t)
	{
		return reductionEnabled && reductionVelocity > 0 ? t + 1000.0 * Math.abs(x) / reductionVelocity : t;
	}

	public double getPickValue()
	{
		double dt = trueTime(x1, t1) - trueTime(x0, t0);
		return dt == 0 ? 0 : 1000.0 * Math.abs(x1 - x0) / Math.abs(dt);
	}

	public boolean isPickValid() { return x1 != x0 && (trueTime(x1, t1) - trueTime(x0, t0)) * (Math.abs(x1) - Math.abs(x0)) > 0; }
	public String getErrorText() { return isPickValid() ? "" : " "; }

	public void clear()
	{
		dragging = pickChanged = pickFinished = false;
		x0 = x1 = t0 = t1 = 0;
	}

	public void copyTo(PickCurve curve, boolean preview)
	{
		curve.clear();
		curve.addPoint(x0, trueTime(x0, t0));
		curve.addPoint(x1, trueTime(x1, t1));
		curve.active = preview;
	}

	@Override
	public void mousePressed(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (e.getButton() != MouseEvent.BUTTON1)
			return;
		x0 = x1 = wx;
		t0 = t1 = wy;
		dragging = true;
		pickChanged = pickFinished = false;
	}

	@Override
	public void mouseDragged(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (!dragging)
			return;
		x1 = wx;
		t1 = wy;
		pickChanged = true;
		pickFinished = false;
		broadcast(this, e);
	}

	@Override
	public void mouseReleased(Canvas canvas, MouseEvent e, double wx, double wy)
	{
		if (!dragging)
			return;
		dragging = false;
		x1 = wx;
		t1 = wy;
		pickChanged = false;
		pickFinished = isPickValid();
		broadcast(this, e);
	}

	@Override
	public void paint(Canvas canvas, Graphics2D g)
	{
		if (!dragging)
			return;
		ChartStyles s = canvas.getStyles();
		g.setColor(Color.magenta);
		g.drawLine(s.toPixelX(x0), s.toPixelY(t0), s.toPixelX(x1), s.toPixelY(t1));
	}
}
