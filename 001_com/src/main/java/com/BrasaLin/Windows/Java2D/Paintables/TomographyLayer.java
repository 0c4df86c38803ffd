package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Refraction.ColumnLogger;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.Range_Double;

import java.awt.Graphics2D;

// A linear refraction model on the map: in each cell of the project's bin grid a straight line, time = intercept +
// offset / velocity, fitted by least squares to the first-break samples (addSample) whose midpoint falls there;
// cells without samples keep the starting velocity and the intercept of the starting thickness. Drawn as a map of
// the fitted velocities. setFromPick puts the pick (xStart, xEnd) and the model time at its offset (yStart, yEnd).
public class TomographyLayer implements Drawable
{
	public double xStart, xEnd, yStart, yEnd;
	protected Grid3D_Conversion grid;
	protected double startVelocity = 1000, startThickness = 0;
	protected double[][] sums;
	protected double[] velocity, intercept;
	protected boolean valid = false;

	public void setVelocity(double value, double thickness)
	{
		startVelocity = value;
		startThickness = thickness;
	}

	// Takes the bin grid of the project and forgets the samples.
	public void initialize()
	{
		grid = ColumnLogger.getGrid();
		reset();
	}

	public void reset()
	{
		int cells = grid == null ? 0 : Math.max(0, grid.numInline() * grid.numCrossline());
		sums = new double[cells][5];
		velocity = new double[cells];
		intercept = new double[cells];
		valid = false;
	}

	protected int cell(double x, double y)
	{
		if (grid == null)
			return -1;
		grid.setWorldLocation(x, y);
		int i = grid.inlineIndexFromMin, j = grid.crosslineIndexFromMin;
		return i < 0 || j < 0 || i >= grid.numInline() || j >= grid.numCrossline() ? -1 : i * grid.numCrossline() + j;
	}

	public void addSample(double midX, double midY, double offset, double time)
	{
		int c = cell(midX, midY);
		if (c < 0 || c >= sums.length)
			return;
		double x = Math.abs(offset);
		sums[c][0]++;
		sums[c][1] += x;
		sums[c][2] += time;
		sums[c][3] += x * x;
		sums[c][4] += x * time;
	}

	// Fits the line of each cell.
	public void prepare()
	{
		double startIntercept = 2000.0 * startThickness / startVelocity;
		for (int c = 0; c < sums.length; c++)
		{
			double n = sums[c][0], d = n * sums[c][3] - sums[c][1] * sums[c][1];
			double slope = n >= 2 && d != 0 ? (n * sums[c][4] - sums[c][1] * sums[c][2]) / d : 0;
			velocity[c] = slope > 0 ? 1000.0 / slope : startVelocity;
			intercept[c] = slope > 0 ? (sums[c][2] - slope * sums[c][1]) / n : startIntercept;
		}
	}

	public void finish()
	{
		valid = false;
		for (double[] s : sums)
			valid |= s[0] >= 2;
	}

	public boolean isValid() { return valid; }

	public void setFromPick(Ensemble ensemble, double offset, double time)
	{
		int c = ensemble.traceCount() > 0 ? cell(ensemble.centerX, ensemble.centerY) : -1;
		xStart = offset;
		xEnd = time;
		yStart = offset;
		yEnd = c < 0 ? time : intercept[c] + 1000.0 * Math.abs(offset) / velocity[c];
	}

	@Override public boolean needsRedraw(int mode) { return false; }
	@Override public int getDrawOrder(int mode) { return 0; }
	@Override public void drawOverlay(DrawContext context) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		if (!valid || context.drawPass != 0)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		int rows = grid.numCrossline();
		double h = 0.5 * Math.max(grid.inlineBinSize(), grid.crosslineBinSize());
		for (int c = 0; c < velocity.length; c++)
		{
			if (sums[c][0] < 2)
				continue;
			grid.setInlineCrossline(grid.inlineMin() + c / rows, grid.crosslineMin() + c % rows);
			int x0 = s.toPixelX(grid.lastWorldX - h), x1 = s.toPixelX(grid.lastWorldX + h), y0 = s.toPixelY(grid.lastWorldY + h), y1 = s.toPixelY(grid.lastWorldY - h);
			g.setColor(context.colorMap.getColor((float) velocity[c]));
			g.fillRect(Math.min(x0, x1), Math.min(y0, y1), Math.abs(x1 - x0) + 1, Math.abs(y1 - y0) + 1);
		}
	}

	@Override public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode) { }

	@Override
	public void expandValueRange(Range_Double range, int mode)
	{
		for (int c = 0; valid && c < velocity.length; c++)
			if (sums[c][0] >= 2)
				range.expandRange(velocity[c]);
	}
}
