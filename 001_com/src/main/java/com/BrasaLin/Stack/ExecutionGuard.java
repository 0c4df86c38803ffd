package com.BrasaLin.Stack;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

// A stack: control points on the map, each with a function of value (velocity) over depth or time,
// interpolated between the points by inverse distance. Drawn on a map, its points can be picked.
// The static part guards long stack computations: they run while no halt has been raised.
public class ExecutionGuard implements Drawable
{
	protected static volatile boolean halt = false;

	public static boolean proceed() { return !halt; }
	public static boolean halted() { return halt; }
	public static void update(boolean halted) { halt = halted; }

	public static class ControlPoint
	{
		public double x, y;
		public ArrayList<double[]> values = new ArrayList<double[]>();

		// value at a depth, linear between the knots, constant beyond them
		public double valueAt(double depth)
		{
			if (values.isEmpty())
				return 0;
			double[] first = values.get(0);
			if (depth <= first[0])
				return first[1];
			for (int i = 1; i < values.size(); i++)
			{
				double[] a = values.get(i - 1), b = values.get(i);
				if (depth <= b[0])
					return b[0] == a[0] ? b[1] : a[1] + (b[1] - a[1]) * (depth - a[0]) / (b[0] - a[0]);
			}
			return values.get(values.size() - 1)[1];
		}
	}

	public ArrayList<ControlPoint> points = new ArrayList<ControlPoint>();
	public Point2D.Double selected = null;
	protected float sampleStart = 0, sampleInterval = 4;
	protected int sampleCount = 0;
	protected ChartStyles styles = null;
	protected static final int PickRadius = 8;

	public int count() { return points.size(); }

	public void setSampling(float start, float interval, int count)
	{
		sampleStart = start;
		sampleInterval = interval;
		sampleCount = count;
	}

	public double valueAt(double x, double y, double depth)
	{
		double sum = 0, weights = 0;
		for (ControlPoint p : points)
		{
			double d2 = (p.x - x) * (p.x - x) + (p.y - y) * (p.y - y);
			if (d2 < 1e-12)
				return p.valueAt(depth);
			sum += p.valueAt(depth) / d2;
			weights += 1 / d2;
		}
		return weights > 0 ? sum / weights : 0;
	}

	// the interpolated function at (x, y), on the sampling set by setSampling
	public float[] interpolate(double x, double y)
	{
		float[] trace = new float[sampleCount];
		for (int i = 0; i < sampleCount; i++)
			trace[i] = (float) valueAt(x, y, sampleStart + i * sampleInterval);
		return trace;
	}

	// reads lines of "x y depth value"; lines with the same x and y make one control point
	public void load(String fileName) throws Exception
	{
		ArrayList<ControlPoint> read = new ArrayList<ControlPoint>();
		try (BufferedReader in = new BufferedReader(new FileReader(fileName)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] parts = line.trim().split("[\\s,;]+");
				if (parts.length < 4)
					continue;
				double[] v = new double[4];
				try
				{
					for (int i = 0; i < 4; i++)
						v[i] = Double.parseDouble(parts[i]);
				}
				catch (NumberFormatException e)
				{
					continue;
				}
				ControlPoint p = null;
				for (ControlPoint q : read)
					if (q.x == v[0] && q.y == v[1])
					{
						p = q;
						break;
					}
				if (p == null)
				{
					p = new ControlPoint();
					p.x = v[0];
					p.y = v[1];
					read.add(p);
				}
				p.values.add(new double[] { v[2], v[3] });
			}
		}
		for (ControlPoint p : read)
			p.values.sort((a, b) -> Double.compare(a[0], b[0]));
		points = read;
		selected = null;
	}

	public void save(String fileName) throws Exception
	{
		try (PrintWriter out = new PrintWriter(fileName))
		{
			for (ControlPoint p : points)
				for (double[] v : p.values)
					out.println(p.x + " " + p.y + " " + v[0] + " " + v[1]);
		}
	}

	protected ControlPoint nearest(int pixelX, int pixelY)
	{
		if (styles == null)
			return null;
		ControlPoint best = null;
		double bestDistance = PickRadius * PickRadius;
		for (ControlPoint p : points)
		{
			double dx = styles.toPixelX(p.x) - pixelX, dy = styles.toPixelY(p.y) - pixelY;
			if (dx * dx + dy * dy <= bestDistance)
			{
				bestDistance = dx * dx + dy * dy;
				best = p;
			}
		}
		return best;
	}

	// selects the map location at a pixel of the last drawn view; true when it lies inside the view
	public boolean selectAt(int pixelX, int pixelY)
	{
		if (styles == null || !styles.getArea().contains(pixelX, pixelY))
			return false;
		ControlPoint p = nearest(pixelX, pixelY);
		selected = p != null ? new Point2D.Double(p.x, p.y) : new Point2D.Double(styles.toWorldX(pixelX), styles.toWorldY(pixelY));
		return true;
	}

	// removes the control point at a pixel; the selection goes when it was on that point
	public void removeAt(int pixelX, int pixelY)
	{
		ControlPoint p = nearest(pixelX, pixelY);
		if (p == null)
			return;
		points.remove(p);
		if (selected != null && selected.x == p.x && selected.y == p.y)
			selected = null;
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return mode; }
	@Override public void drawOverlay(DrawContext context) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		styles = context.styles;
		if (context.drawPass != 1)
			return;
		Graphics2D g = context.graphics;
		for (ControlPoint p : points)
		{
			g.setColor(Color.blue);
			g.fillOval(styles.toPixelX(p.x) - 3, styles.toPixelY(p.y) - 3, 7, 7);
		}
		if (selected != null)
		{
			g.setColor(Color.red);
			g.drawOval(styles.toPixelX(selected.x) - 6, styles.toPixelY(selected.y) - 6, 13, 13);
		}
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		for (ControlPoint p : points)
		{
			rangeX.expandRange(p.x);
			rangeY.expandRange(p.y);
		}
	}

	@Override public void expandValueRange(Range_Double range, int mode) { }
}
