package com.BrasaLin.Math;

import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

// Values on the bins of a survey grid, indexed [inline - inlineMin][crossline - crosslineMin]; bins without a value
// hold NaN. Points add weighted values to their bin and finish() averages them (a grid made from a conversion without
// an inline and crossline range takes the range of its points). (distance, time) samples of a bin give its slowness
// (interpolate). Drawn on a map as coloured bins and/or the outline of the grid.
public class ExecutionFlags extends Grid3D_Conversion implements Drawable
{
	public int R, S;
	public boolean autoRange = true, drawCells = true, drawOutline = false;
	public float[][] slowness;
	public float standardDeviation;
	protected float[][] values = new float[0][0];
	protected double[][] sums = new double[0][0], weights = new double[0][0];
	protected double[][][] fits;
	protected ArrayList<double[]> points = new ArrayList<double[]>();
	protected int mode = 0, padding = 0, operator = 1;
	protected double radius = Double.MAX_VALUE;

	public ExecutionFlags(Grid3D_Conversion grid)
	{
		super(grid.originX(), grid.originY(), grid.inlineAtOrigin(), grid.crosslineAtOrigin(), grid.inlineIncrement(),
				grid.crosslineIncrement(), grid.inlineBinSize(), grid.crosslineBinSize(), grid.inlineAngle());
		inlineMin = grid.inlineMin();
		inlineMax = grid.inlineMax();
		crosslineMin = grid.crosslineMin();
		crosslineMax = grid.crosslineMax();
		allocate();
	}

	// a grid file: the conversion as Grid3D_Conversion.save(RandomAccessFile) writes it, then inlineMin, inlineMax,
	// crosslineMin, crosslineMax as ints, then the values (floats, a crossline row of each inline in turn) if it holds them
	public ExecutionFlags(String fileName)
	{
		try (RandomAccessFile f = new RandomAccessFile(fileName, "r"))
		{
			read(f);
			inlineMin = f.readInt();
			inlineMax = f.readInt();
			crosslineMin = f.readInt();
			crosslineMax = f.readInt();
			allocate();
			for (int r = 0; r < values.length && f.getFilePointer() < f.length(); r++)
				for (int c = 0; c < values[r].length && f.getFilePointer() < f.length(); c++)
					values[r][c] = f.readFloat();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			allocate();
		}
	}

	@Override public int numInline() { return inlineMax >= inlineMin ? inlineMax - inlineMin + 1 : 0; }
	@Override public int numCrossline() { return crosslineMax >= crosslineMin ? crosslineMax - crosslineMin + 1 : 0; }

	protected void allocate()
	{
		int ni = numInline(), nc = numCrossline();
		values = new float[ni][nc];
		for (float[] row : values)
			Arrays.fill(row, Float.NaN);
		sums = new double[ni][nc];
		weights = new double[ni][nc];
		fits = null;
		slowness = null;
		points.clear();
	}

	// empties the grid and sets the settings back
	public void reset()
	{
		mode = padding = 0;
		operator = 1;
		radius = Double.MAX_VALUE;
		allocate();
	}

	// empties the grid
	public void clear() { allocate(); }
	// the settings take effect: the grid is made anew, empty, for them
	public void apply() { allocate(); }

	// empties the grid; finish() takes the weighted mean of a bin's points with mode 0, their weighted sum otherwise
	public void setMode(int mode)
	{
		allocate();
		this.mode = mode;
	}

	// the number of bins finish() extends the values into the empty bins around them
	public void pad(int cells) { padding = cells; }
	// filter(): 1 mean, 5 median
	public void setOperator(int operator) { this.operator = operator; }
	// filter() leaves out neighbours whose value differs more than this from the bin's own
	public void setRadius(double radius) { this.radius = radius; }

	@Override
	public void setWorldLocation(double worldX, double worldY)
	{
		super.setWorldLocation(worldX, worldY);
		R = inlineIndexFromMin;
		S = crosslineIndexFromMin;
	}

	protected boolean inside(int r, int c) { return r >= 0 && c >= 0 && r < values.length && c < values[r].length; }

	public double xAt(int r, int c) { return getWorldX(inlineMin + r, crosslineMin + c); }
	public double yAt(int r, int c) { return getWorldY(inlineMin + r, crosslineMin + c); }

	public void addPoint(double x, double y, float value, float weight)
	{
		points.add(new double[] { x, y, value, weight });
	}

	// a (distance, time) pair of the bin of an inline and crossline, for interpolate()
	public void addSample(int inline, int crossline, float distance, float time, float weight)
	{
		int r = inline - inlineMin, c = crossline - crosslineMin;
		if (!inside(r, c))
			return;
		if (fits == null)
			fits = new double[values.length][numCrossline()][];
		if (fits[r][c] == null)
			fits[r][c] = new double[2];
		fits[r][c][0] += weight * time * distance;
		fits[r][c][1] += weight * distance * distance;
	}

	public void finish()
	{
		try
		{
			ArrayList<double[]> added = points;
			points = new ArrayList<double[]>();
			if (numInline() == 0 || numCrossline() == 0)
			{
				prepareRangeFinder();
				for (double[] p : added)
					addToRangeFinder(p[0], p[1]);
				allocate();
			}
			for (double[] p : added)
			{
				setWorldLocation(p[0], p[1]);
				if (!inside(R, S))
					continue;
				sums[R][S] += p[2] * p[3];
				weights[R][S] += p[3];
			}
			for (int r = 0; r < values.length; r++)
				for (int c = 0; c < values[r].length; c++)
					if (weights[r][c] > 0)
						values[r][c] = (float) (mode == 0 ? sums[r][c] / weights[r][c] : sums[r][c]);
			if (padding > 0)
				setFlag(padding, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void finishPoints()
	{
		if (!points.isEmpty())
			finish();
	}

	public float[][] values()
	{
		finishPoints();
		return values;
	}

	public float[][] getValues() { return values(); }

	public void fill(float value)
	{
		for (float[] row : values)
			Arrays.fill(row, value);
	}

	// value of the bin nearest to a world location; NaN where it has none
	public float valueAt(double x, double y)
	{
		finishPoints();
		if (values.length == 0 || values[0].length == 0)
			return Float.NaN;
		setWorldLocation(x, y);
		return values[Math.max(0, Math.min(values.length - 1, R))][Math.max(0, Math.min(values[0].length - 1, S))];
	}

	// the model value at a world location: the value of its bin
	public double computeModel(double x, double y) { return valueAt(x, y); }

	// one pass: each empty bin takes the mean of its neighbours' values (only those above zero with positiveOnly)
	protected int fillPass(float[][] a, boolean positiveOnly)
	{
		float[][] out = new float[a.length][];
		int filled = 0;
		for (int r = 0; r < a.length; r++)
		{
			out[r] = a[r].clone();
			for (int c = 0; c < a[r].length; c++)
			{
				if (!Float.isNaN(a[r][c]))
					continue;
				double sum = 0;
				int n = 0;
				for (int i = Math.max(0, r - 1); i <= Math.min(a.length - 1, r + 1); i++)
					for (int j = Math.max(0, c - 1); j <= Math.min(a[i].length - 1, c + 1); j++)
						if (!Float.isNaN(a[i][j]) && (!positiveOnly || a[i][j] > 0))
						{
							sum += a[i][j];
							n++;
						}
				if (n > 0)
				{
					out[r][c] = (float) (sum / n);
					filled++;
				}
			}
		}
		for (int r = 0; r < a.length; r++)
			System.arraycopy(out[r], 0, a[r], 0, a[r].length);
		return filled;
	}

	// fills the empty bins next to bins with a value, the given number of times
	public void setFlag(int passes, boolean positiveOnly)
	{
		finishPoints();
		for (int pass = 0; pass < passes; pass++)
			if (fillPass(values, positiveOnly) == 0)
				break;
	}

	// fills every empty bin by inverse distance weighting (to the given power) of the nearest bins with a value
	public void setLevel(int power)
	{
		finishPoints();
		int ni = values.length, nc = ni == 0 ? 0 : values[0].length;
		boolean any = false;
		for (float[] row : values)
			for (float v : row)
				any |= !Float.isNaN(v);
		float[][] out = new float[ni][];
		for (int r = 0; r < ni; r++)
		{
			out[r] = values[r].clone();
			for (int c = 0; c < nc; c++)
			{
				if (!any || !Float.isNaN(values[r][c]))
					continue;
				int k = 1;
				while (k < ni + nc && !ringHasValue(r, c, k))
					k++;
				double sum = 0, total = 0;
				for (int i = Math.max(0, r - 2 * k); i <= Math.min(ni - 1, r + 2 * k); i++)
					for (int j = Math.max(0, c - 2 * k); j <= Math.min(nc - 1, c + 2 * k); j++)
						if (!Float.isNaN(values[i][j]))
						{
							double w = 1.0 / Math.pow((i - r) * (i - r) + (j - c) * (j - c), 0.5 * power);
							sum += w * values[i][j];
							total += w;
						}
				if (total > 0)
					out[r][c] = (float) (sum / total);
			}
		}
		for (int r = 0; r < ni; r++)
			values[r] = out[r];
	}

	protected boolean ringHasValue(int r, int c, int k)
	{
		for (int i = r - k; i <= r + k; i++)
			for (int j = c - k; j <= c + k; j += (i == r - k || i == r + k) ? 1 : 2 * k)
				if (inside(i, j) && !Float.isNaN(values[i][j]))
					return true;
		return false;
	}

	// the slowness (time / distance) of each bin, fitted through the origin to the samples of the bins within the
	// radius (bins); with fill, bins without samples in reach take it from their neighbours. The values become
	// the velocity 1000 / slowness.
	public void interpolate(double radius, boolean fill)
	{
		int ni = values.length, nc = ni == 0 ? 0 : values[0].length, reach = (int) Math.ceil(radius);
		slowness = new float[ni][nc];
		for (int r = 0; r < ni; r++)
			for (int c = 0; c < nc; c++)
			{
				double td = 0, dd = 0;
				for (int i = Math.max(0, r - reach); fits != null && i <= Math.min(ni - 1, r + reach); i++)
					for (int j = Math.max(0, c - reach); j <= Math.min(nc - 1, c + reach); j++)
						if (fits[i][j] != null && (i - r) * (i - r) + (j - c) * (j - c) <= radius * radius)
						{
							td += fits[i][j][0];
							dd += fits[i][j][1];
						}
				slowness[r][c] = dd > 0 ? (float) (td / dd) : Float.NaN;
			}
		boolean more = fill;
		while (more)
			more = fillPass(slowness, true) > 0;
		for (int r = 0; r < ni; r++)
			for (int c = 0; c < nc; c++)
				values[r][c] = 1000.0f / slowness[r][c];
	}

	protected void filter(float[][] a, int width)
	{
		float[][] out = new float[a.length][];
		float[] near = new float[(2 * width + 1) * (2 * width + 1)];
		for (int r = 0; r < a.length; r++)
		{
			out[r] = a[r].clone();
			for (int c = 0; c < a[r].length; c++)
			{
				if (Float.isNaN(a[r][c]))
					continue;
				int n = 0;
				for (int i = Math.max(0, r - width); i <= Math.min(a.length - 1, r + width); i++)
					for (int j = Math.max(0, c - width); j <= Math.min(a[i].length - 1, c + width); j++)
						if (!Float.isNaN(a[i][j]) && Math.abs(a[i][j] - a[r][c]) <= radius)
							near[n++] = a[i][j];
				if (operator == 5)
				{
					Arrays.sort(near, 0, n);
					out[r][c] = n % 2 == 1 ? near[n / 2] : 0.5f * (near[n / 2 - 1] + near[n / 2]);
				}
				else
				{
					double sum = 0;
					for (int k = 0; k < n; k++)
						sum += near[k];
					out[r][c] = (float) (sum / n);
				}
			}
		}
		for (int r = 0; r < a.length; r++)
			System.arraycopy(out[r], 0, a[r], 0, a[r].length);
	}

	// mean (or median, see setOperator) of the bins with a value within width bins; the slowness too
	public void filter(int width)
	{
		finishPoints();
		filter(values, width);
		if (slowness != null)
			filter(slowness, width);
	}

	// Gaussian weighted mean of the bins with a value, sigma in bins
	public void smooth(double sigma)
	{
		finishPoints();
		int width = Math.max(1, (int) Math.round(2 * sigma));
		float[][] out = new float[values.length][];
		for (int r = 0; r < values.length; r++)
		{
			out[r] = values[r].clone();
			for (int c = 0; c < values[r].length; c++)
			{
				if (Float.isNaN(values[r][c]))
					continue;
				double sum = 0, total = 0;
				for (int i = Math.max(0, r - width); i <= Math.min(values.length - 1, r + width); i++)
					for (int j = Math.max(0, c - width); j <= Math.min(values[i].length - 1, c + width); j++)
						if (!Float.isNaN(values[i][j]))
						{
							double w = Math.exp(-((i - r) * (i - r) + (j - c) * (j - c)) / (2.0 * sigma * sigma));
							sum += w * values[i][j];
							total += w;
						}
				out[r][c] = (float) (sum / total);
			}
		}
		for (int r = 0; r < values.length; r++)
			values[r] = out[r];
	}

	// mean of the bins with a value; sets standardDeviation
	public float getAverage()
	{
		finishPoints();
		double sum = 0, squares = 0;
		int n = 0;
		for (float[] row : values)
			for (float v : row)
				if (!Float.isNaN(v))
				{
					sum += v;
					squares += (double) v * v;
					n++;
				}
		double mean = n > 0 ? sum / n : 0;
		standardDeviation = n > 0 ? (float) Math.sqrt(Math.max(0, squares / n - mean * mean)) : 0;
		return (float) mean;
	}

	// keeps the values within the given number of standard deviations of their mean
	public void limit(double deviations)
	{
		float mean = getAverage();
		clip((float) (mean - deviations * standardDeviation), (float) (mean + deviations * standardDeviation), PolygonUsage.NotUsed, null);
	}

	// keeps the values within [minimum, maximum] in the bins the polygon usage selects
	public void clip(float minimum, float maximum, PolygonUsage usage, CurvePaintable polygon)
	{
		finishPoints();
		for (int r = 0; r < values.length; r++)
			for (int c = 0; c < values[r].length; c++)
			{
				if (polygon != null && usage != PolygonUsage.NotUsed && polygon.contains(xAt(r, c), yAt(r, c)) != (usage == PolygonUsage.Inside))
					continue;
				if (!Float.isNaN(values[r][c]))
					values[r][c] = Math.max(minimum, Math.min(maximum, values[r][c]));
			}
	}

	// mode 0: the inline and crossline numbers; otherwise the world x and y of the grid's corners
	public void getRanges(Range_Double first, Range_Double second, int mode)
	{
		if (numInline() == 0 || numCrossline() == 0)
			return;
		if (mode == 0)
		{
			first.expandRange(inlineMin);
			first.expandRange(inlineMax);
			second.expandRange(crosslineMin);
			second.expandRange(crosslineMax);
			return;
		}
		for (double il : new double[] { inlineMin - 0.5, inlineMax + 0.5 })
			for (double xl : new double[] { crosslineMin - 0.5, crosslineMax + 0.5 })
			{
				first.expandRange(getWorldX(il, xl));
				second.expandRange(getWorldY(il, xl));
			}
	}

	protected Polygon area(ChartStyles s, double il, double xl, double nil, double nxl)
	{
		Polygon p = new Polygon();
		double[][] corners = { { 0, 0 }, { nil, 0 }, { nil, nxl }, { 0, nxl } };
		for (double[] d : corners)
			p.addPoint(s.toPixelX(getWorldX(il + d[0], xl + d[1])), s.toPixelY(getWorldY(il + d[0], xl + d[1])));
		return p;
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return 0; }
	@Override public void drawOverlay(DrawContext context) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		if (context.drawPass != 0)
			return;
		Graphics2D g = context.graphics;
		if (drawCells)
			for (int r = 0; r < values.length; r++)
				for (int c = 0; c < values[r].length; c++)
					if (context.colorMap.isDrawn(values[r][c]))
					{
						g.setColor(context.colorMap.getColor(values[r][c]));
						g.fillPolygon(area(context.styles, inlineMin + r - 0.5, crosslineMin + c - 0.5, 1, 1));
					}
		if (drawOutline && numInline() > 0 && numCrossline() > 0)
		{
			g.setColor(Color.darkGray);
			g.drawPolygon(area(context.styles, inlineMin - 0.5, crosslineMin - 0.5, numInline(), numCrossline()));
		}
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		if (autoRange)
			getRanges(rangeX, rangeY, 1);
	}

	@Override
	public void expandValueRange(Range_Double range, int mode)
	{
		if (!autoRange || !drawCells)
			return;
		for (float[] row : values)
			for (float v : row)
				if (!Float.isNaN(v) && !Float.isInfinite(v))
					range.expandRange(v);
	}
}
