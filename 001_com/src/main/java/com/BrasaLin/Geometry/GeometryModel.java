/*
 * Holds a growable set of traces, fits the grid to them, answers range and nearest-trace queries,
 * writes and reads the text file, and draws the traces. The four arrays share an index and may be
 * longer than count, which alone marks the valid entries. computeGrid must run after the traces
 * are added for the grid fields to match them, while read takes the grid from the file instead.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;

// The trace positions of a post-stack volume: inline, crossline and map location of each trace, and the
// grid fitted to them (map location = origin + inline step * (inline - first inline) + crossline step * (crossline - first crossline)).
// Its file holds a line "grid originX originY inlineDX inlineDY crosslineDX crosslineDY firstInline firstCrossline",
// then a line "inline crossline x y" per trace. Drawn on a map as the trace locations.
public class GeometryModel implements Drawable
{
	/**
	 * Number of valid entries; the arrays beyond it are spare capacity.
	 */
	protected int count = 0;
	protected int[] inlines = new int[0], crosslines = new int[0];
	protected double[] xs = new double[0], ys = new double[0];
	public double originX, originY, inlineDX, inlineDY, crosslineDX, crosslineDY;
	public int firstInline, firstCrossline;

	public void initialize(long traceCount)
	{
		// Clamps the requested count to a size a Java array can take. The arrays are only sized
		// ahead; count starts from 0 and the grid fields keep their values.
		int n = (int) Math.min(traceCount, Integer.MAX_VALUE - 8);
		count = 0;
		inlines = new int[n];
		crosslines = new int[n];
		xs = new double[n];
		ys = new double[n];
	}

	public void addTrace(int inline, int crossline, double x, double y)
	{
		if (count == inlines.length)
		{
			// Grows all four arrays together, doubling with at least 16 slots, so appending stays
			// amortised constant; for example, after initialize(0) the first trace grows them to
			// 16.
			int size = Math.max(16, 2 * count);
			inlines = java.util.Arrays.copyOf(inlines, size);
			crosslines = java.util.Arrays.copyOf(crosslines, size);
			xs = java.util.Arrays.copyOf(xs, size);
			ys = java.util.Arrays.copyOf(ys, size);
		}
		inlines[count] = inline;
		crosslines[count] = crossline;
		xs[count] = x;
		ys[count] = y;
		count++;
	}

	// fits the grid to the traces by least squares
	public void computeGrid()
	{
		if (count < 1)
			return;
		// The smallest inline and crossline become the reference, so the fitted origin is the map
		// location of (firstInline, firstCrossline).
		firstInline = Integer.MAX_VALUE;
		firstCrossline = Integer.MAX_VALUE;
		for (int i = 0; i < count; i++)
		{
			firstInline = Math.min(firstInline, inlines[i]);
			firstCrossline = Math.min(firstCrossline, crosslines[i]);
		}
		// normal equations of [1, inline, crossline] against x and y
		double[][] a = new double[3][3];
		double[] bx = new double[3], by = new double[3];
		for (int i = 0; i < count; i++)
		{
			// Regressor row for this trace. For example, traces all on crossline 5 give a zero
			// last entry everywhere, so the last row and column of a stay 0 and solve leaves
			// crosslineDX and crosslineDY at 0.
			double[] r = { 1, inlines[i] - firstInline, crosslines[i] - firstCrossline };
			for (int j = 0; j < 3; j++)
			{
				for (int k = 0; k < 3; k++)
					a[j][k] += r[j] * r[k];
				bx[j] += r[j] * xs[i];
				by[j] += r[j] * ys[i];
			}
		}
		double[] cx = solve(a, bx), cy = solve(a, by);
		originX = cx[0];
		inlineDX = cx[1];
		crosslineDX = cx[2];
		originY = cy[0];
		inlineDY = cy[1];
		crosslineDY = cy[2];
	}

	// Gaussian elimination; a direction without spread (a single line) gets a step of 0
	protected static double[] solve(double[][] m, double[] v)
	{
		int n = v.length;
		double[][] a = new double[n][];
		double[] b = v.clone();
		for (int i = 0; i < n; i++)
			a[i] = m[i].clone();
		for (int p = 0; p < n; p++)
		{
			// Partial pivoting: the row with the largest magnitude in this column is swapped up,
			// together with its right-hand side, to limit rounding error.
			int best = p;
			for (int i = p + 1; i < n; i++)
				if (Math.abs(a[i][p]) > Math.abs(a[best][p]))
					best = i;
			double[] t = a[p]; a[p] = a[best]; a[best] = t;
			double s = b[p]; b[p] = b[best]; b[best] = s;
			if (Math.abs(a[p][p]) < 1e-12)
				continue;
			for (int i = p + 1; i < n; i++)
			{
				double f = a[i][p] / a[p][p];
				for (int k = p; k < n; k++)
					a[i][k] -= f * a[p][k];
				b[i] -= f * b[p];
			}
		}
		double[] x = new double[n];
		for (int i = n - 1; i >= 0; i--)
		{
			// A near-zero pivot leaves that unknown at 0, which the rows above then use in their
			// back substitution.
			if (Math.abs(a[i][i]) < 1e-12)
				continue;
			double s = b[i];
			for (int k = i + 1; k < n; k++)
				s -= a[i][k] * x[k];
			x[i] = s / a[i][i];
		}
		return x;
	}

	// the inline ("trace") and crossline ("time") ranges of the traces
	public int getMinTrace() { return extreme(inlines, -1); }
	public int getMaxTrace() { return extreme(inlines, 1); }
	public int getMinTime() { return extreme(crosslines, -1); }
	public int getMaxTime() { return extreme(crosslines, 1); }

	protected int extreme(int[] values, int sign)
	{
		// Keeps the first value, then any larger one (sign 1) or smaller one (sign -1); with no
		// traces it returns 0.
		int best = 0;
		for (int i = 0; i < count; i++)
			if (i == 0 || sign * values[i] > sign * best)
				best = values[i];
		return best;
	}

	protected int nearest(double x, double y)
	{
		// Linear scan over squared distances, since the square root is not needed for comparison;
		// ties keep the earlier trace and an empty model gives -1.
		int best = -1;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < count; i++)
		{
			double d = (xs[i] - x) * (xs[i] - x) + (ys[i] - y) * (ys[i] - y);
			if (d < bestDistance)
			{
				bestDistance = d;
				best = i;
			}
		}
		return best;
	}

	// the inline and the crossline of the trace nearest to a map location
	public int getTraceAt(double x, double y) { int i = nearest(x, y); return i < 0 ? 0 : inlines[i]; }
	public int getTimeAt(double x, double y) { int i = nearest(x, y); return i < 0 ? 0 : crosslines[i]; }

	public void save(String fileName) throws Exception
	{
		try (PrintWriter out = new PrintWriter(fileName))
		{
			out.println("grid " + originX + " " + originY + " " + inlineDX + " " + inlineDY + " " + crosslineDX + " " + crosslineDY
				+ " " + firstInline + " " + firstCrossline);
			for (int i = 0; i < count; i++)
				out.println(inlines[i] + " " + crosslines[i] + " " + xs[i] + " " + ys[i]);
		}
	}

	public void read(String fileName) throws Exception
	{
		// Clears the traces before reading; when the file has no grid line, the grid fields keep
		// their earlier values.
		initialize(0);
		try (BufferedReader in = new BufferedReader(new FileReader(fileName)))
		{
			String line;
			while ((line = in.readLine()) != null)
			{
				String[] p = line.trim().split("\\s+");
				// Lines with fewer than four tokens, such as blank ones, are skipped; a malformed
				// number throws and ends the read.
				if (p.length >= 9 && p[0].equals("grid"))
				{
					originX = Double.parseDouble(p[1]);
					originY = Double.parseDouble(p[2]);
					inlineDX = Double.parseDouble(p[3]);
					inlineDY = Double.parseDouble(p[4]);
					crosslineDX = Double.parseDouble(p[5]);
					crosslineDY = Double.parseDouble(p[6]);
					firstInline = Integer.parseInt(p[7]);
					firstCrossline = Integer.parseInt(p[8]);
				}
				else if (p.length >= 4)
					addTrace(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]));
			}
		}
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return mode; }
	@Override public void drawOverlay(DrawContext context) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		// Only pass 0 draws; each trace is a 3 by 3 gray square centred on its pixel.
		if (context.drawPass != 0)
			return;
		context.graphics.setColor(Color.gray);
		for (int i = 0; i < count; i++)
			context.graphics.fillRect(context.styles.toPixelX(xs[i]) - 1, context.styles.toPixelY(ys[i]) - 1, 3, 3);
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		for (int i = 0; i < count; i++)
		{
			rangeX.expandRange(xs[i]);
			rangeY.expandRange(ys[i]);
		}
	}

	@Override public void expandValueRange(Range_Double range, int mode) { }
}
