/*
 * Builds a map grid with the same geometry and inline/crossline limits as another grid. Samples go
 * into sampleGrid as running weighted means, with their total weights in weights. interpolate and
 * smooth then work on sampleGrid and use weights > 0 to mark filled bins. The result grid values
 * is what applyWeights scales and what save, adjustRange and draw use. setWorldLocation writes the
 * bin indices into Inline/Crossline, which addPoint and valueAt then read.
 */
package com.BrasaLin;

import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedWriter;
import java.io.FileWriter;

// A map grid on inline/crossline bins: weighted samples (sampleGrid) gathered into bins, gaps filled and smoothed,
// and result values (one per bin) that it draws as coloured cells.
public class DrawableItem extends Grid3D_Conversion implements Layer
{
	/**
	 * All three arrays are indexed [inline - inlineMin][crossline - crosslineMin] and have the
	 * same shape.
	 */
	public float[][] sampleGrid = new float[0][0];
	protected float[][] weights = new float[0][0];
	protected float[][] values = new float[0][0];
	public int Inline, Crossline;
	public boolean reused = false;
	protected int smoothingMode = 1, smoothingWidth = 1;
	protected float trackOffset = 0f;

	public DrawableItem(Grid3D_Conversion grid)
	{
		super(grid.originX, grid.originY, grid.inlineAtOrigin, grid.crosslineAtOrigin, grid.inlineIncrement,
				grid.crosslineIncrement, grid.inlineBinSize, grid.crosslineBinSize, grid.inlineAngle);
		inlineMin = grid.inlineMin();
		inlineMax = grid.inlineMax();
		crosslineMin = grid.crosslineMin();
		crosslineMax = grid.crosslineMax();
		initialize();
	}

	// arrays sized to the bins, all empty
	public void initialize()
	{
		int ni = Math.max(numInline(), 0), nc = Math.max(numCrossline(), 0);
		sampleGrid = new float[ni][nc];
		weights = new float[ni][nc];
		values = new float[ni][nc];
	}

	public void clear()
	{
		for (int i = 0; i < sampleGrid.length; i++)
			for (int j = 0; j < sampleGrid[i].length; j++)
				sampleGrid[i][j] = weights[i][j] = values[i][j] = 0f;
	}

	public float[][] getValues() { return values; }
	public float[][] resultGrid() { return values; }
	public double getX(int i, int j) { return getWorldX(inlineMin + i, crosslineMin + j); }
	public double getY(int i, int j) { return getWorldY(inlineMin + i, crosslineMin + j); }

	@Override
	public void setWorldLocation(double x, double y)
	{
		// Copies the base's indices from the minimum bin into Inline and Crossline, overwriting
		// them on every call.
		super.setWorldLocation(x, y);
		Inline = inlineIndexFromMin;
		Crossline = crosslineIndexFromMin;
	}

	protected boolean inside(int i, int j)
	{
		return i >= 0 && j >= 0 && i < sampleGrid.length && j < sampleGrid[i].length;
	}

	// adds a sample (time / offset: a slowness) to bin (i, j)
	public void addSample(int i, int j, float offset, float time, float weight)
	{
		// The callers pass absolute inline and crossline numbers, which are turned into array
		// indices here. A zero offset is skipped to avoid dividing by zero.
		i -= inlineMin;
		j -= crosslineMin;
		if (!inside(i, j) || offset == 0f)
			return;
		// A bin with mean 0.002 and weight 2, given time 1.2 at offset 400 (0.003) with weight 1,
		// becomes (0.004 + 0.003) / 3 ≈ 0.00233.
		sampleGrid[i][j] = (sampleGrid[i][j] * weights[i][j] + weight * time / offset) / (weights[i][j] + weight);
		weights[i][j] += weight;
	}

	// adds a sample of the value to the bin at the map point
	public void addPoint(double x, double y, float value, float weight)
	{
		setWorldLocation(x, y);
		if (!inside(Inline, Crossline))
			return;
		// The weight is raised to at least 1e-6, so the denominator is never zero and the bin
		// counts as filled.
		float w = Math.max(weight, 1.0e-6f);
		sampleGrid[Inline][Crossline] = (sampleGrid[Inline][Crossline] * weights[Inline][Crossline] + w * value) / (weights[Inline][Crossline] + w);
		weights[Inline][Crossline] += w;
	}

	// the sample value of the bin at the map point (0 outside)
	public float valueAt(double x, double y)
	{
		setWorldLocation(x, y);
		return inside(Inline, Crossline) ? sampleGrid[Inline][Crossline] : 0f;
	}

	// fills empty bins (or all bins when not onlyEmpty) with the inverse-distance mean of the filled bins within radius bins
	public void interpolate(double radius, boolean onlyEmpty)
	{
		int r = (int)Math.ceil(radius);
		// Results go into a copy, so a bin filled in this pass doesn't feed its neighbours. Only
		// bins with weight > 0 are sources.
		float[][] filled = new float[sampleGrid.length][];
		for (int i = 0; i < sampleGrid.length; i++)
		{
			filled[i] = sampleGrid[i].clone();
			for (int j = 0; j < sampleGrid[i].length; j++)
			{
				if (onlyEmpty && weights[i][j] > 0f)
					continue;
				double sum = 0, weight = 0;
				for (int a = i - r; a <= i + r; a++)
					for (int b = j - r; b <= j + r; b++)
						if (inside(a, b) && weights[a][b] > 0f && (a != i || b != j))
						{
							// Each neighbour is weighted by 1 / distance. Values 10 at d = 1 and
							// 16 at d = 2 give (10 + 8) / 1.5 = 12. With radius 1.5 the square
							// spans 2 bins, but only diagonals (1.41) and direct neighbours are
							// within range.
							double d = Math.hypot(a - i, b - j);
							if (d <= radius)
							{
								sum += sampleGrid[a][b] / d;
								weight += 1 / d;
							}
						}
				if (weight > 0)
					filled[i][j] = (float)(sum / weight);
			}
		}
		// Empty bins that gained a value get a tiny weight. Later passes then treat them as
		// filled, and applyWeights scales them almost to zero.
		for (int i = 0; i < sampleGrid.length; i++)
			for (int j = 0; j < sampleGrid[i].length; j++)
				if (filled[i][j] != sampleGrid[i][j] && weights[i][j] == 0f)
					weights[i][j] = 1.0e-3f;
		sampleGrid = filled;
	}

	// passes of a 3 x 3 mean over the filled bins (along crosslines only in smoothing mode 2, over the smoothing width)
	public void smooth(int passes)
	{
		// Mode 2 uses a 1 x (2·half + 1) row along the crossline; width 5 gives half 2, so 5 bins.
		// Every other mode uses 3 x 3.
		int half = smoothingMode == 2 ? Math.max(smoothingWidth / 2, 1) : 1;
		for (int pass = 0; pass < passes; pass++)
		{
			float[][] next = new float[sampleGrid.length][];
			for (int i = 0; i < sampleGrid.length; i++)
			{
				next[i] = new float[sampleGrid[i].length];
				for (int j = 0; j < sampleGrid[i].length; j++)
				{
					double sum = 0;
					int count = 0;
					for (int a = smoothingMode == 2 ? i : i - 1; a <= (smoothingMode == 2 ? i : i + 1); a++)
						for (int b = j - half; b <= j + half; b++)
							if (inside(a, b) && weights[a][b] > 0f)
							{
								sum += sampleGrid[a][b];
								count++;
							}
					// Only filled bins are averaged, but empty bins take their neighbours' mean
					// too, while their weights stay zero. A bin with no filled neighbours keeps
					// its value.
					next[i][j] = count > 0 ? (float)(sum / count) : sampleGrid[i][j];
				}
			}
			sampleGrid = next;
		}
	}

	// scales the results down where few samples were gathered
	public void applyWeights(double scale)
	{
		// The factor is min(1, weight / scale). With scale 4, a bin of weight 1 keeps a quarter of
		// its value and one of weight 4 or more is left unchanged.
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++)
				values[i][j] *= (float)Math.min(1.0, weights[i][j] / scale);
	}

	public void resetBins() { clear(); }
	public void resetSmoothing() { smoothingMode = 1; smoothingWidth = 1; trackOffset = 0f; }
	public void setSmoothingMode(int mode) { smoothingMode = mode; }
	public void setSmoothingWidth(int width) { smoothingWidth = width; }
	public void setTrackOffset(float offset) { trackOffset = offset; }

	// the grid's geometry (path.properties) and its values, one line per inline
	@Override
	public void save(String path)
	{
		super.save(path + ".properties");
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(path)))
		{
			for (float[] row : values)
			{
				StringBuilder line = new StringBuilder();
				for (float value : row)
					line.append(value).append(' ');
				writer.write(line.toString().trim());
				writer.newLine();
			}
		}
		catch (Exception e) { com.SoldeBex.Shared.ExceptionMonitor.add(e); }
	}

	@Override public boolean isVisible(int axis) { return values.length > 0; }
	@Override public int getOffset(int axis) { return 0; }

	@Override
	public void adjustRange(Range_Double range, int axis)
	{
		// The step of length - 1 visits only the first and last index on each axis, i.e. the four
		// corner bins. That suffices because the rotated grid's extent is set by its corners.
		for (int i = 0; i < values.length; i += Math.max(values.length - 1, 1))
			for (int j = 0; j < values[i].length; j += Math.max(values[i].length - 1, 1))
				range.expandRange(axis == 0 ? getX(i, j) : getY(i, j));
	}

	@Override
	public void adjustRanges(Range_Double xRange, Range_Double yRange, int axis)
	{
		adjustRange(xRange, 0);
		adjustRange(yRange, 1);
	}

	@Override
	public void draw(OtherEvent event, int axis)
	{
		float minimum = Float.MAX_VALUE, maximum = -Float.MAX_VALUE;
		for (float[] row : values)
			for (float value : row)
			{
				minimum = Math.min(minimum, value);
				maximum = Math.max(maximum, value);
			}
		Graphics2D g = event.graphics;
		PlotArea area = event.plotArea;
		// The cell is the larger bin size in screen pixels, rounded up; 25 m at 0.5 px/m gives 13
		// px, centred on the bin.
		int size = (int)Math.ceil(Math.max(Math.abs(area.xScale() * inlineBinSize), Math.abs(area.yScale() * crosslineBinSize)));
		for (int i = 0; i < values.length; i++)
			for (int j = 0; j < values[i].length; j++)
			{
				// Values map linearly from the minimum (hue 0.66, blue) to the maximum (hue 0,
				// red). When all values are equal, level 0.5 draws green.
				float level = maximum > minimum ? (values[i][j] - minimum) / (maximum - minimum) : 0.5f;
				g.setColor(Color.getHSBColor(0.66f * (1f - level), 1f, 1f));
				g.fillRect((int)(area.xScale() * getX(i, j) + area.xOffset()) - size / 2, (int)(area.yScale() * getY(i, j) + area.yOffset()) - size / 2, size, size);
			}
	}

	@Override public void refresh(OtherEvent event) { }
}
