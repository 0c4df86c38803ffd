package com.BrasaLin.Math;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.awt.Graphics2D;
import java.io.RandomAccessFile;
import java.util.Arrays;

// Values on the bins of a survey grid, indexed [inline - inlineMin][crossline - crosslineMin]. A bin holds the
// weighted mean of the points added to it; (offset, time) samples per bin are fitted by solve() to a line
// whose slope goes to 'solution' and intercept to the values. Drawn on a map as coloured bins.
public class SurveyGrid extends Grid3D_Conversion implements Drawable
{
	public float[][] values = new float[0][0];
	public float[][] solution = new float[0][0];
	protected float[][] weights = new float[0][0];
	protected double[][][] fits = new double[0][0][];
	protected boolean[][] mask = new boolean[0][0];
	public int R, S;
	public float dz = 1.0F;
	protected float zOrigin = 0.0F;
	public boolean shown = true;
	protected int operator = 1;
	protected double radius = Double.MAX_VALUE;

	public SurveyGrid(Grid3D_Conversion grid)
	{
		super(grid.originX(), grid.originY(), grid.inlineAtOrigin(), grid.crosslineAtOrigin(), grid.inlineIncrement(),
				grid.crosslineIncrement(), grid.inlineBinSize(), grid.crosslineBinSize(), grid.inlineAngle());
		inlineMin = grid.inlineMin();
		inlineMax = grid.inlineMax();
		crosslineMin = grid.crosslineMin();
		crosslineMax = grid.crosslineMax();
		reset();
	}

	// a grid file: the conversion as Grid3D_Conversion.save(RandomAccessFile) writes it, then the inline and
	// crossline ranges (min, max, min, max as ints)
	public SurveyGrid(String path)
	{
		try (RandomAccessFile file = new RandomAccessFile(path, "r"))
		{
			read(file);
			inlineMin = file.readInt();
			inlineMax = file.readInt();
			crosslineMin = file.readInt();
			crosslineMax = file.readInt();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		reset();
	}

	protected int rows() { return Math.max(0, inlineMax - inlineMin + 1); }
	protected int cols() { return Math.max(0, crosslineMax - crosslineMin + 1); }

	public void reset()
	{
		int rows = rows(), cols = cols();
		values = new float[rows][cols];
		solution = new float[rows][cols];
		weights = new float[rows][cols];
		fits = new double[rows][cols][];
		mask = new boolean[rows][cols];
	}

	public void reset(float value)
	{
		reset();
		for (float[] row : values)
			Arrays.fill(row, value);
	}

	public void clear()
	{
		for (int r = 0; r < values.length; r++)
		{
			Arrays.fill(values[r], 0.0F);
			Arrays.fill(weights[r], 0.0F);
			Arrays.fill(solution[r], 0.0F);
			Arrays.fill(fits[r], null);
		}
	}

	public void clearMask()
	{
		for (boolean[] row : mask)
			Arrays.fill(row, false);
	}

	public void fill(float value)
	{
		for (float[] row : values)
			Arrays.fill(row, value);
	}

	public float[][] values() { return values; }
	public float[][] getValues() { return values; }
	public float[][] getGridValues() { return values; }
	public float getZOrigin() { return zOrigin; }
	public void setOperator(int operator) { this.operator = operator; }
	public void setRadius(double radius) { this.radius = radius; }

	// bin of a world location into R, S; false outside the grid
	protected boolean locate(double x, double y)
	{
		setWorldLocation(x, y);
		R = inlineIndexFromMin;
		S = crosslineIndexFromMin;
		return R >= 0 && S >= 0 && R < values.length && S < values[R].length;
	}

	public double xAt(int row, int col) { return getWorldX(inlineMin + row, crosslineMin + col); }
	public double yAt(int row, int col) { return getWorldY(inlineMin + row, crosslineMin + col); }

	public void addPoint(double x, double y, float value, float weight)
	{
		if (!locate(x, y) || weight <= 0)
			return;
		values[R][S] = (values[R][S] * weights[R][S] + value * weight) / (weights[R][S] + weight);
		weights[R][S] += weight;
	}

	public void addSample(double x, double y, float value, int weight)
	{
		addPoint(x, y, value, weight);
	}

	// an (offset, time) pair of the bin of an inline and crossline number for solve()
	public void addSample(int inline, int crossline, float offset, float time, float weight)
	{
		int row = inline - inlineMin, col = crossline - crosslineMin;
		if (row < 0 || col < 0 || row >= fits.length || col >= fits[row].length)
			return;
		if (fits[row][col] == null)
			fits[row][col] = new double[6];
		double[] f = fits[row][col];
		f[0] += weight;
		f[1] += weight * offset;
		f[2] += weight * time;
		f[3] += weight * offset * offset;
		f[4] += weight * offset * time;
		f[5] += weight * time / Math.max(offset, 1e-6);
		weights[row][col] += weight;
	}

	// closes the adding of points: every bin holding a value keeps it through later fills and filters
	public void finish()
	{
		for (int r = 0; r < values.length; r++)
			for (int c = 0; c < values[r].length; c++)
				if (weights[r][c] > 0)
					mask[r][c] = true;
	}

	// fits time = intercept + slope * offset in each bin from its samples and those of the bins within radius (bins);
	// with fill, bins without samples in reach take the fit of the nearest bins that have some
	public void solve(double radius, boolean fill)
	{
		int reach = (int) Math.ceil(radius);
		for (int r = 0; r < values.length; r++)
			for (int c = 0; c < values[r].length; c++)
			{
				double[] sum = new double[6];
				for (int step = 0; step <= reach && sum[0] <= 0; step++)
				{
					if (step > 0 && fits[r][c] == null && !fill)
						break;
					for (int i = r - step; i <= r + step; i++)
						for (int j = c - step; j <= c + step; j++)
							if (i >= 0 && j >= 0 && i < fits.length && j < fits[i].length && fits[i][j] != null
									&& Math.max(Math.abs(i - r), Math.abs(j - c)) == step)
								for (int k = 0; k < 6; k++)
									sum[k] += fits[i][j][k];
				}
				if (sum[0] <= 0)
					continue;
				double det = sum[0] * sum[3] - sum[1] * sum[1];
				double slope = Math.abs(det) > 1e-9 ? (sum[0] * sum[4] - sum[1] * sum[2]) / det : 0;
				if (slope <= 0)
				{
					slope = sum[5] / sum[0];
					values[r][c] = 0.0F;
				}
				else
					values[r][c] = (float) ((sum[2] - slope * sum[1]) / sum[0]);
				solution[r][c] = (float) slope;
				mask[r][c] = true;
			}
	}

	protected boolean hasValue(int r, int c)
	{
		return weights[r][c] > 0 || mask[r][c];
	}

	// smooths the bins that hold a value with the mean (operator 1) or median (operator 5) of the bins within
	// width bins; neighbours farther than the radius from the bin's own value are left out
	public void filter(int width)
	{
		float[][] out = new float[values.length][];
		for (int r = 0; r < values.length; r++)
		{
			out[r] = values[r].clone();
			for (int c = 0; c < values[r].length; c++)
			{
				if (!hasValue(r, c))
					continue;
				float[] near = new float[(2 * width + 1) * (2 * width + 1)];
				int n = 0;
				for (int i = Math.max(0, r - width); i <= Math.min(values.length - 1, r + width); i++)
					for (int j = Math.max(0, c - width); j <= Math.min(values[i].length - 1, c + width); j++)
						if (hasValue(i, j) && Math.abs(values[i][j] - values[r][c]) <= radius)
							near[n++] = values[i][j];
				if (operator == 5)
				{
					Arrays.sort(near, 0, n);
					out[r][c] = n % 2 == 1 ? near[n / 2] : 0.5F * (near[n / 2 - 1] + near[n / 2]);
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
		values = out;
	}

	// one pass of a weighted mean over the bins within 'factor' bins of each bin
	public void smooth(double factor)
	{
		int width = Math.max(1, (int) Math.round(factor));
		float[][] out = new float[values.length][];
		for (int r = 0; r < values.length; r++)
		{
			out[r] = values[r].clone();
			for (int c = 0; c < values[r].length; c++)
			{
				if (!hasValue(r, c))
					continue;
				double sum = 0, total = 0;
				for (int i = Math.max(0, r - width); i <= Math.min(values.length - 1, r + width); i++)
					for (int j = Math.max(0, c - width); j <= Math.min(values[i].length - 1, c + width); j++)
						if (hasValue(i, j))
						{
							double w = Math.exp(-((i - r) * (i - r) + (j - c) * (j - c)) / (2.0 * factor * factor));
							sum += w * values[i][j];
							total += w;
						}
				out[r][c] = (float) (sum / total);
			}
		}
		values = out;
	}

	// gives each empty bin the mean of its neighbours that hold a value, repeated 'passes' times
	public void fillNulls(int passes)
	{
		for (int pass = 0; pass < passes; pass++)
		{
			boolean[][] filled = new boolean[values.length][];
			float[][] out = new float[values.length][];
			for (int r = 0; r < values.length; r++)
			{
				out[r] = values[r].clone();
				filled[r] = new boolean[values[r].length];
				for (int c = 0; c < values[r].length; c++)
				{
					if (hasValue(r, c))
						continue;
					double sum = 0;
					int n = 0;
					for (int i = Math.max(0, r - 1); i <= Math.min(values.length - 1, r + 1); i++)
						for (int j = Math.max(0, c - 1); j <= Math.min(values[i].length - 1, c + 1); j++)
							if (hasValue(i, j))
							{
								sum += values[i][j];
								n++;
							}
					if (n > 0)
					{
						out[r][c] = (float) (sum / n);
						filled[r][c] = true;
					}
				}
			}
			values = out;
			for (int r = 0; r < values.length; r++)
				for (int c = 0; c < values[r].length; c++)
					if (filled[r][c])
						mask[r][c] = true;
		}
	}

	// fills empty bins (passes as fillNulls); with positiveOnly, filled values below zero become zero
	public void fillGaps(int passes, boolean positiveOnly)
	{
		boolean[][] before = new boolean[values.length][];
		for (int r = 0; r < values.length; r++)
		{
			before[r] = new boolean[values[r].length];
			for (int c = 0; c < values[r].length; c++)
				before[r][c] = hasValue(r, c);
		}
		fillNulls(passes);
		if (positiveOnly)
			for (int r = 0; r < values.length; r++)
				for (int c = 0; c < values[r].length; c++)
					if (!before[r][c] && values[r][c] < 0)
						values[r][c] = 0.0F;
	}

	// fills every empty bin from the bins holding a value by inverse distance weighting with the given power
	public void interpolate(int power)
	{
		float[][] out = new float[values.length][];
		for (int r = 0; r < values.length; r++)
		{
			out[r] = values[r].clone();
			for (int c = 0; c < values[r].length; c++)
			{
				if (hasValue(r, c))
					continue;
				double sum = 0, total = 0;
				for (int i = 0; i < values.length; i++)
					for (int j = 0; j < values[i].length; j++)
						if (hasValue(i, j))
						{
							double w = 1.0 / Math.pow((i - r) * (i - r) + (j - c) * (j - c), 0.5 * power);
							sum += w * values[i][j];
							total += w;
						}
				if (total > 0)
					out[r][c] = (float) (sum / total);
			}
		}
		values = out;
	}

	// keeps the values within 'deviations' standard deviations of their mean
	public void limit(double deviations)
	{
		double sum = 0, squares = 0;
		int n = 0;
		for (int r = 0; r < values.length; r++)
			for (int c = 0; c < values[r].length; c++)
				if (hasValue(r, c))
				{
					sum += values[r][c];
					squares += values[r][c] * values[r][c];
					n++;
				}
		if (n < 2)
			return;
		double mean = sum / n, deviation = Math.sqrt(Math.max(0, squares / n - mean * mean));
		limitRange((float) (mean - deviations * deviation), (float) (mean + deviations * deviation), PolygonUsage.NotUsed, null);
	}

	// keeps the values within [minimum, maximum] in the bins the polygon usage selects
	public void limitRange(float minimum, float maximum, PolygonUsage usage, CurvePaintable polygon)
	{
		for (int r = 0; r < values.length; r++)
			for (int c = 0; c < values[r].length; c++)
			{
				if (polygon != null && usage != PolygonUsage.NotUsed)
				{
					boolean inside = polygon.contains(xAt(r, c), yAt(r, c));
					if (inside != (usage == PolygonUsage.Inside))
						continue;
				}
				values[r][c] = Math.max(minimum, Math.min(maximum, values[r][c]));
			}
	}

	public void clip(float minimum, float maximum, PolygonUsage usage, CurvePaintable polygon)
	{
		limitRange(minimum, maximum, usage, polygon);
	}

	// value of the bin holding a world location, 0 outside the grid
	public float valueAt(double x, double y)
	{
		return locate(x, y) ? values[R][S] : 0.0F;
	}

	public void getRanges(Range_Double inline, Range_Double crossline, int mode)
	{
		inline.expandRange(inlineMin);
		inline.expandRange(inlineMax);
		crossline.expandRange(crosslineMin);
		crossline.expandRange(crosslineMax);
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return 0; }
	@Override public void drawOverlay(DrawContext context) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		if (!shown || context.drawPass != 0)
			return;
		Graphics2D g = context.graphics;
		for (int r = 0; r < values.length; r++)
			for (int c = 0; c < values[r].length; c++)
			{
				if (!hasValue(r, c) || !context.colorMap.isDrawn(values[r][c]))
					continue;
				g.setColor(context.colorMap.getColor(values[r][c]));
				int x0 = context.styles.toPixelX(xAt(r, c) - 0.5 * inlineBinSize), x1 = context.styles.toPixelX(xAt(r, c) + 0.5 * inlineBinSize);
				int y0 = context.styles.toPixelY(yAt(r, c) - 0.5 * crosslineBinSize), y1 = context.styles.toPixelY(yAt(r, c) + 0.5 * crosslineBinSize);
				g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1);
			}
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		for (int r = 0; r < values.length; r += Math.max(1, values.length - 1))
			for (int c = 0; c < values[r].length; c += Math.max(1, values[r].length - 1))
			{
				rangeX.expandRange(xAt(r, c));
				rangeY.expandRange(yAt(r, c));
			}
	}

	@Override
	public void expandValueRange(Range_Double range, int mode)
	{
		for (int r = 0; r < values.length; r++)
			for (int c = 0; c < values[r].length; c++)
				if (hasValue(r, c))
					range.expandRange(values[r][c]);
	}
}
