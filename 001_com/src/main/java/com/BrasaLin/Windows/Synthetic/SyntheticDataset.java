package com.BrasaLin.Windows.Synthetic;

import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Random;

// Synthetic first arrivals: points of offset (m) and time (ms) made from layered models, with surface-wave noise
// added and edited with a polygon; kept as text, a point per line.
public class SyntheticDataset implements Drawable
{
	protected static final int pointCount = 200;
	protected ArrayList<double[]> points = new ArrayList<double[]>();
	protected double maxOffset = 10000;

	protected static double firstArrival(double offset, double[] thickness, double[] velocity)
	{
		double best = 1000.0 * Math.abs(offset) / velocity[0];
		for (int n = 1; n < velocity.length; n++)
		{
			double intercept = 0;
			for (int j = 0; j < n; j++)
				if (velocity[n] > velocity[j])
					intercept += 2 * thickness[j] * Math.sqrt(1 / (velocity[j] * velocity[j]) - 1 / (velocity[n] * velocity[n]));
			best = Math.min(best, 1000.0 * (intercept + Math.abs(offset) / velocity[n]));
		}
		return best;
	}

	protected void fill(double[] thickness, double[] velocity, double slope)
	{
		points.clear();
		for (int i = 0; i <= pointCount; i++)
		{
			double offset = maxOffset * i / pointCount;
			double t = firstArrival(offset, thickness, velocity);
			if (slope > 0)
				t += 1000.0 * offset / slope * 0.1;
			points.add(new double[] { offset, t });
		}
	}

	// Five layers: the first thickness0 thick at velocity0, the second layerStep thick at velocityStep, each next one
	// as much thicker and faster again; reversalSlope (m/s) adds the apparent-velocity change of a dipping refractor.
	public void createLayeredModel(double thickness0, double layerStep, double velocity0, double velocityStep, double reversalSlope)
	{
		double[] thickness = new double[5], velocity = new double[5];
		for (int n = 0; n < 5; n++)
		{
			thickness[n] = thickness0 + n * (layerStep - thickness0);
			velocity[n] = Math.max(1, velocity0 + n * (velocityStep - velocity0));
		}
		fill(thickness, velocity, reversalSlope);
	}

	// Three layers seen from a source out to the receiver offset: velocities of the layers from the deepest up.
	public void createFromSource(double velocity0, double velocity1, double velocity2, double receiversOffset)
	{
		maxOffset = receiversOffset;
		fill(new double[] { 0.05 * receiversOffset, 0.1 * receiversOffset, 0 }, new double[] { velocity2, velocity1, velocity0 }, 0);
	}

	// Noisy arrivals of a surface wave of the velocity (m/s), spread over the width (s), count points each step (m).
	public void addSurfaceWaves(String name, double velocity, double width, int step, int count, long seed)
	{
		Random random = new Random(seed);
		for (double offset = 0; offset <= maxOffset; offset += Math.max(1, step))
			for (int i = 0; i < count; i++)
				points.add(new double[] { offset, 1000.0 * (offset / velocity + width * random.nextDouble()) });
	}

	public void applyLevel(double level)
	{
		for (double[] p : points)
			p[1] += level;
	}

	public void adjustAlongCurve(CurvePaintable curve, double scale)
	{
		for (double[] p : points)
			if (curve.contains(p[0], p[1]))
				p[1] += scale;
	}

	public void clearAwayFromCurve(CurvePaintable curve, double tolerance)
	{
		points.removeIf(p -> !curve.contains(p[0], p[1]) && distance(curve, p) > tolerance);
	}

	protected static double distance(CurvePaintable curve, double[] p)
	{
		double best = Double.MAX_VALUE;
		int n = Math.min(curve.x.length, curve.y.length);
		for (int i = 0; i < n; i++)
			best = Math.min(best, Math.hypot(curve.x[i] - p[0], curve.y[i] - p[1]));
		return best;
	}

	public void load(String fileName) throws Exception
	{
		points.clear();
		try (BufferedReader in = new BufferedReader(new FileReader(fileName)))
		{
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				String[] parts = line.trim().split("\\s+");
				if (parts.length >= 2)
					points.add(new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) });
			}
		}
	}

	public void save(String fileName) throws Exception
	{
		try (PrintWriter out = new PrintWriter(fileName))
		{
			for (double[] p : points)
				out.println(p[0] + "\t" + p[1]);
		}
	}

	public int size() { return points.size(); }

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return 0; }
	@Override public void drawOverlay(DrawContext context) { }
	@Override public void expandValueRange(Range_Double range, int mode) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		if (context.drawPass != 0)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		g.setColor(Color.blue);
		for (double[] p : points)
			g.fillRect(s.toPixelX(p[0]) - 1, s.toPixelY(p[1]) - 1, 3, 3);
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		for (double[] p : points)
		{
			rangeX.expandRange(p[0]);
			rangeY.expandRange(p[1]);
		}
	}
}
