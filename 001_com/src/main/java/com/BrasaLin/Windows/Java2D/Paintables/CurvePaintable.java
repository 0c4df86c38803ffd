package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.SoldeBex.Shared.Range_Double;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

// A polygon in world coordinates (a region that selects points), drawn as a line, filled when fillColor is set.
public class CurvePaintable implements Drawable
{
	public double[] x = new double[0];
	public double[] y = new double[0];
	public Color color = Color.red;
	public Color fillColor = null;

	public void clear()
	{
		x = new double[0];
		y = new double[0];
	}

	// Three or more vertices make a closed region.
	public boolean isClosed()
	{
		return x != null && y != null && Math.min(x.length, y.length) >= 3;
	}

	// the selection polygon can be used: it is closed
	public boolean isReady() { return isClosed(); }

	// Even-odd rule: a point is inside when a ray from it crosses the outline an odd number of times.
	public boolean contains(double px, double py)
	{
		if (!isClosed()) return false;
		int n = Math.min(x.length, y.length);
		boolean inside = false;
		for (int i = 0, j = n - 1; i < n; j = i++)
			if ((y[i] > py) != (y[j] > py) && px < (x[j] - x[i]) * (py - y[i]) / (y[j] - y[i]) + x[i])
				inside = !inside;
		return inside;
	}

	// One vertex per line: x and y separated by white space.
	public void load(String path) throws Exception
	{
		ArrayList<double[]> points = new ArrayList<double[]>();
		try (BufferedReader reader = new BufferedReader(new FileReader(path)))
		{
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				String[] parts = line.trim().split("\\s+");
				if (parts.length >= 2) points.add(new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) });
			}
		}
		x = new double[points.size()];
		y = new double[points.size()];
		for (int i = 0; i < x.length; i++)
		{
			x[i] = points.get(i)[0];
			y[i] = points.get(i)[1];
		}
	}

	public void save(String path) throws Exception
	{
		try (PrintWriter writer = new PrintWriter(path))
		{
			for (int i = 0; i < Math.min(x.length, y.length); i++) writer.println(x[i] + "\t" + y[i]);
		}
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return 1; }
	@Override public void drawOverlay(DrawContext context) { }
	@Override public void expandValueRange(Range_Double range, int mode) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		int n = Math.min(x.length, y.length);
		if (context.drawPass != 1 || n < 2) return;
		ChartStyles s = context.styles;
		Path2D.Double path = new Path2D.Double();
		path.moveTo(s.getOffsetX() + x[0] * s.getScaleX(), s.getOffsetY() + y[0] * s.getScaleY());
		for (int i = 1; i < n; i++) path.lineTo(s.getOffsetX() + x[i] * s.getScaleX(), s.getOffsetY() + y[i] * s.getScaleY());
		if (isClosed()) path.closePath();
		Graphics2D g = context.graphics;
		if (fillColor != null && isClosed())
		{
			g.setColor(fillColor);
			g.fill(path);
		}
		g.setColor(color);
		g.setStroke(new BasicStroke(2));
		g.draw(path);
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		for (int i = 0; i < Math.min(x.length, y.length); i++)
		{
			rangeX.expandRange(x[i]);
			rangeY.expandRange(y[i]);
		}
	}
}
