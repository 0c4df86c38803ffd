/*
 * Draws a plot in which, for each time step in the chosen window, the primary trace's interpolated
 * amplitude is the horizontal coordinate and the secondary's is the vertical, with successive
 * points joined by line segments. setTraces prepares the two cubic interpolators and setRange sets
 * the window; both then repaint.
 */
package com.BrasaLin.Windows.Shear;

import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
import com.SoldeBex.Ensemble.EnsembleTrace;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class TracePlotPanel extends JPanel
{
	protected EnsembleTrace tracePrimary;
	protected EnsembleTrace traceSecondary;
	protected double startTime;
	protected double endTime;
	protected CubicTraceInterpolator primaryInterpolator;
	protected CubicTraceInterpolator secondaryInterpolator;
	
	public TracePlotPanel()
	{
		super();
		tracePrimary = null;
		traceSecondary = null;
		startTime = -100;
		// Start and end both at -100 give a window of one time point, so no segment is drawn until
		// setRange is called.
		endTime = -100;
		primaryInterpolator = new CubicTraceInterpolator();
		secondaryInterpolator = new CubicTraceInterpolator();
	}
	
	public void setRange( double startTime, double endTime)
	{
		this.startTime = startTime;
		this.endTime = endTime;
		repaint();
	}
	
	public void setTraces( EnsembleTrace tracePrimary, EnsembleTrace traceSecondary)
	{
		try
		{
			this.tracePrimary = tracePrimary;
			this.traceSecondary = traceSecondary;
			primaryInterpolator.prepareInput(tracePrimary);
			secondaryInterpolator.prepareInput(traceSecondary);
			repaint();
		}
		catch (Exception ex) {ex.printStackTrace();}
	}
	
	@Override
	public void paintComponent( Graphics g)
	{
		try
		{
			Graphics2D g2 = (Graphics2D)g;
			int w = getSize().width;
			int h = getSize().height;
			
			// Draw background
			g2.setColor(Color.white);
			g2.fillRect(0, 0, w, h);
			
			// Draw plot
			g2.setColor(Color.lightGray);
			// A tiny positive start keeps scale finite when every interpolated sample is zero.
			double maxA = 0.0000000001;
			double t = startTime;
			double incrementTime = 1;
			float a, b;
			
			// Get maximum
			while (t <= endTime)
			{
				a = 1000 * primaryInterpolator.interpolate((float)t);
				b = 1000 * secondaryInterpolator.interpolate((float)t);
				maxA = Math.max( maxA, Math.abs(a));
				maxA = Math.max( maxA, Math.abs(b));
				t += incrementTime;
			}
			
			int spacing = 5;
			int cx = w / 2;
			int cy = h / 2;
			// The plot fits a square inset 5 pixels from the shorter side. A 400 by 300 panel
			// gives size 290 and r 145, so the largest amplitude lands 145 pixels from the centre
			// at (200, 150).
			int size = Math.min( w - 2 * spacing, h - 2 * spacing);
			int original_x0, original_y0, original_x1, original_y1;
			int r = size / 2;
			double scale = r / maxA;
			
			t = startTime + incrementTime;
			g2.setColor(Color.black);
			while (t <= endTime)
			{
				// Each segment joins the point at t minus one time unit to the point at t. The y
				// value is subtracted because screen y grows downward.
				a = 1000 * primaryInterpolator.interpolate((float)(t - incrementTime));
				b = 1000 * secondaryInterpolator.interpolate((float)(t - incrementTime));
				original_x0 = cx + (int)(scale * a);
				original_y0 = cy - (int)(scale * b);
				a = 1000 * primaryInterpolator.interpolate((float)t);
				b = 1000 * secondaryInterpolator.interpolate((float)t);
				original_x1 = cx + (int)(scale * a);
				original_y1 = cy - (int)(scale * b);
				g2.drawLine(original_x0, original_y0, original_x1, original_y1);
				t += incrementTime;
			}
		}
		catch (Exception ex) {ex.printStackTrace();}
	}
}
