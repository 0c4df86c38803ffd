package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.DrawContext;
import com.BrasaLin.Windows.Java2D.Drawable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Locale;

// A first-arrival model made by hand on the map: at each analysis point (cell) the first breaks picked on its gather,
// (offset, time ms), and the line time = intercept + |offset| * 1000 / velocity fitted to them. getTime gives the model
// time at any map location and offset from the fitted cells. Drawn as the map of the cells (Map), the branch of the
// selected cell on its gather (Branch, in the reduced time the gather is shown in) and the velocities and intercept
// times of the cells along x (Velocity, Time). Kept in the project's model table (attach / writeTo) or in a file.
public class RefractionAnalysis implements Drawable
{
	public enum Layer { Map, Branch, Velocity, Time }

	public static class Cell
	{
		public double x, y, velocity = 0, intercept = 0;
		public double[] offsets, values;

		public Cell(double x, double y) { this.x = x; this.y = y; }

		public int count() { return values == null ? 0 : values.length; }
		public boolean fitted() { return velocity > 0; }

		public void fit()
		{
			double n = count(), sx = 0, st = 0, sxx = 0, sxt = 0;
			for (int i = 0; i < n; i++)
			{
				double a = Math.abs(offsets[i]);
				sx += a; st += values[i]; sxx += a * a; sxt += a * values[i];
			}
			double d = n * sxx - sx * sx, slope = n >= 2 && d != 0 ? (n * sxt - sx * st) / d : 0;
			velocity = slope > 0 ? 1000.0 / slope : 0;
			intercept = slope > 0 ? (st - slope * sx) / n : 0;
		}

		public double timeAt(double offset) { return intercept + 1000.0 * Math.abs(offset) / velocity; }

		String picksText()
		{
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < count(); i++)
				b.append(i > 0 ? ";" : "").append(offsets[i]).append(':').append(values[i]);
			return b.toString();
		}

		void readPicks(String text)
		{
			if (text == null || text.trim().isEmpty())
				return;
			String[] items = text.trim().split(";");
			offsets = new double[items.length];
			values = new double[items.length];
			for (int i = 0; i < items.length; i++)
			{
				String[] pair = items[i].split(":");
				offsets[i] = Double.parseDouble(pair[0]);
				values[i] = Double.parseDouble(pair[1]);
			}
			fit();
		}
	}

	public static final String XColumn = "X", YColumn = "Y", VelocityColumn = "Velocity", InterceptColumn = "Intercept", PicksColumn = "Picks";
	public static final int PickRadius = 8;

	public ArrayList<Cell> cells = new ArrayList<Cell>();
	public Cell selectedCell = null;
	public boolean active = false, applyLinearShift = false, applyModelShift = false, smoothEnabled = false;
	public double reductionVelocity = 2000, smoothing = 40;
	public double[] picks = new double[0], pickValues = new double[0];
	protected ChartStyles mapStyles = null;
	protected Table_Abstract source = null;

	// ---- the cells -------------------------------------------------------------------------------

	public void reset()
	{
		cells.clear();
		selectedCell = null;
		active = false;
	}

	public int countTraces(boolean fittedOnly)
	{
		int n = 0;
		for (Cell c : cells)
			if (fittedOnly ? c.fitted() : c.count() > 0)
				n++;
		return n;
	}

	protected Cell nearest(double x, double y, boolean fittedOnly)
	{
		Cell best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Cell c : cells)
		{
			double d = (c.x - x) * (c.x - x) + (c.y - y) * (c.y - y);
			if ((!fittedOnly || c.fitted()) && d < bestDistance)
			{
				bestDistance = d;
				best = c;
			}
		}
		return best;
	}

	protected void newCell(double x, double y)
	{
		cells.add(selectedCell = new Cell(x, y));
	}

	// selects the cell drawn within a few pixels of the click on the map, else makes one at the clicked location
	public void selectCell(double screenX, double screenY, double worldX, double worldY)
	{
		Cell c = nearest(worldX, worldY, false);
		if (c != null && mapStyles != null && Math.abs(mapStyles.toPixelX(c.x) - screenX) <= PickRadius && Math.abs(mapStyles.toPixelY(c.y) - screenY) <= PickRadius)
		{
			selectedCell = c;
			return;
		}
		newCell(worldX, worldY);
	}

	// selects the cell within radius of a location, else makes one there
	public void selectNear(double x, double y, double radius)
	{
		Cell c = nearest(x, y, false);
		if (c != null && Math.hypot(c.x - x, c.y - y) <= radius)
		{
			selectedCell = c;
			return;
		}
		newCell(x, y);
	}

	// removes the cell nearest a map location, from the model table too
	public void editAt(double x, double y)
	{
		Cell c = nearest(x, y, false);
		if (c == null)
			return;
		cells.remove(c);
		if (c == selectedCell)
		{
			selectedCell = null;
			active = false;
		}
		if (source != null)
			writeTo(source);
	}

	// a pick on the selected cell's gather (offset, time in the time the gather is shown in): add sets it, else the
	// nearest pick is removed
	public void setPick(double offset, double shownTime, boolean add)
	{
		Cell c = selectedCell;
		if (c == null)
			return;
		int n = c.count();
		if (add)
		{
			double[] o = new double[n + 1], t = new double[n + 1];
			for (int i = 0; i < n; i++) { o[i] = c.offsets[i]; t[i] = c.values[i]; }
			o[n] = offset;
			t[n] = shownTime + reduction(offset);
			c.offsets = o;
			c.values = t;
			return;
		}
		int best = -1;
		for (int i = 0; i < n; i++)
			if (best < 0 || Math.abs(c.offsets[i] - offset) < Math.abs(c.offsets[best] - offset))
				best = i;
		if (best < 0)
			return;
		double[] o = new double[n - 1], t = new double[n - 1];
		for (int i = 0, j = 0; i < n; i++)
			if (i != best) { o[j] = c.offsets[i]; t[j++] = c.values[i]; }
		c.offsets = o;
		c.values = t;
	}

	// gives the selected cell these picks
	public void setPicks(int count, double[] offsets, double[] times)
	{
		if (selectedCell == null)
			return;
		selectedCell.offsets = java.util.Arrays.copyOf(offsets, count);
		selectedCell.values = java.util.Arrays.copyOf(times, count);
	}

	// refits the selected cell; its picks become the ones a new cell starts from
	public void update()
	{
		if (selectedCell == null || selectedCell.values == null)
			return;
		selectedCell.fit();
		picks = selectedCell.offsets.clone();
		pickValues = selectedCell.values.clone();
		active = true;
	}

	// refits the selected cell and keeps the cells in the model table they were read from (attach / load)
	public void compute()
	{
		update();
		if (source != null)
			writeTo(source);
	}

	// a click on the map at (screenX, screenY), world (worldX, worldY): the analysis point there is the one corrected next
	public void applyCorrection(double screenX, double screenY, double worldX, double worldY) { selectCell(screenX, screenY, worldX, worldY); }

	// a pick of the model edit handler: pickZ 1 sets it, 0 removes the nearest
	public void applyPick(double offset, double shownTime, double pickZ) { setPick(offset, shownTime, pickZ != 0); }

	// ---- the model time --------------------------------------------------------------------------

	// the time (ms) at a map location and offset: from the nearest fitted cell, or weighted over the fitted cells by
	// distance when interpolate is set (weights smoothing^2 / (smoothing^2 + d^2) when smoothEnabled, else 1 / d^2)
	public float getTime(double x, double y, float offset, boolean interpolate)
	{
		if (!interpolate)
		{
			Cell c = nearest(x, y, true);
			return c == null ? 0f : (float) c.timeAt(offset);
		}
		double sw = 0, st = 0, r2 = smoothing * smoothing;
		for (Cell c : cells)
		{
			if (!c.fitted())
				continue;
			double d2 = (c.x - x) * (c.x - x) + (c.y - y) * (c.y - y);
			if (d2 < 1e-6)
				return (float) c.timeAt(offset);
			double w = smoothEnabled ? r2 / (r2 + d2) : 1.0 / d2;
			sw += w;
			st += w * c.timeAt(offset);
		}
		return sw > 0 ? (float) (st / sw) : 0f;
	}

	// what the gather's time is reduced by at an offset
	protected double reduction(double offset)
	{
		if (applyLinearShift && reductionVelocity > 0)
			return 1000.0 * Math.abs(offset) / reductionVelocity;
		if (applyModelShift && selectedCell != null)
			return getTime(selectedCell.x, selectedCell.y, (float) offset, true);
		return 0;
	}

	// ---- keeping it ------------------------------------------------------------------------------

	// reads the cells from a model table (no table: none), which keeps them from then on
	public void attach(Table_Abstract data)
	{
		reset();
		source = data;
		if (data == null)
			return;
		int cx = data.column_indexOfColumn(XColumn), cy = data.column_indexOfColumn(YColumn), cp = data.column_indexOfColumn(PicksColumn);
		if (cx < 0 || cy < 0 || cp < 0)
			return;
		for (int row = 0; row < data.row_count(); row++)
		{
			Cell c = new Cell(data.getDouble(row, cx), data.getDouble(row, cy));
			c.readPicks(data.getString(row, cp));
			cells.add(c);
		}
	}

	// writes the cells to a model table in place of its rows
	public void writeTo(Table_Abstract data)
	{
		data.row_clear(false);
		int[] columns = new int[5];
		String[] names = { XColumn, YColumn, VelocityColumn, InterceptColumn, PicksColumn };
		for (int i = 0; i < 5; i++)
			columns[i] = data.column_exists(names[i]) ? data.column_indexOfColumn(names[i]) : data.column_append(names[i], i < 4 ? DataType.Double : DataType.Text);
		for (Cell c : cells)
		{
			int row = data.row_increment();
			data.putDouble(row, columns[0], c.x);
			data.putDouble(row, columns[1], c.y);
			data.putDouble(row, columns[2], c.velocity);
			data.putDouble(row, columns[3], c.intercept);
			data.putString(row, columns[4], c.picksText());
		}
	}

	// a file of one line per cell: x, y and the picks
	public void save(String fileName) throws Exception
	{
		try (PrintWriter out = new PrintWriter(fileName))
		{
			for (Cell c : cells)
				out.println(String.format(Locale.ROOT, "%f %f %s", c.x, c.y, c.picksText()));
		}
	}

	// the Save of the chart dialogs: the file of save()
	public void deselect(String fileName) throws Exception
	{
		save(fileName);
	}

	// the Export of the chart dialogs: a file of one line per fitted cell: x, y, velocity (m/s), intercept time (ms)
	public void select(String fileName) throws Exception
	{
		try (PrintWriter out = new PrintWriter(fileName))
		{
			for (Cell c : fittedByX())
				out.println(String.format(Locale.ROOT, "%f %f %f %f", c.x, c.y, c.velocity, c.intercept));
		}
	}

	public void load(Table_Abstract data) { attach(data); }

	public void load(String fileName) throws Exception
	{
		reset();
		try (BufferedReader in = new BufferedReader(new FileReader(fileName)))
		{
			for (String line = in.readLine(); line != null; line = in.readLine())
			{
				String[] parts = line.trim().split("\\s+");
				if (parts.length < 2)
					continue;
				Cell c = new Cell(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
				c.readPicks(parts.length > 2 ? parts[2] : null);
				cells.add(c);
			}
		}
	}

	// ---- drawing ---------------------------------------------------------------------------------

	protected ArrayList<Cell> fittedByX()
	{
		ArrayList<Cell> list = new ArrayList<Cell>();
		for (Cell c : cells)
			if (c.fitted())
				list.add(c);
		list.sort((a, b) -> Double.compare(a.x, b.x));
		return list;
	}

	@Override public boolean needsRedraw(int mode) { return true; }
	@Override public int getDrawOrder(int mode) { return 3; }
	@Override public void drawOverlay(DrawContext context) { }

	@Override
	public void draw(DrawContext context, int mode)
	{
		if (context.drawPass != 0 || mode < 0 || mode >= Layer.values().length)
			return;
		ChartStyles s = context.styles;
		Graphics2D g = context.graphics;
		g.setStroke(new BasicStroke(2));
		Layer layer = Layer.values()[mode];
		if (layer == Layer.Map)
		{
			mapStyles = s;
			for (Cell c : cells)
			{
				g.setColor(c.fitted() ? context.colorMap.getColor((float) c.velocity) : Color.gray);
				g.fillOval(s.toPixelX(c.x) - 5, s.toPixelY(c.y) - 5, 11, 11);
				g.setColor(c == selectedCell ? Color.red : Color.black);
				g.drawOval(s.toPixelX(c.x) - 6, s.toPixelY(c.y) - 6, 13, 13);
			}
		}
		else if (layer == Layer.Branch && selectedCell != null)
		{
			Cell c = selectedCell;
			g.setColor(Color.magenta);
			for (int i = 0; i < c.count(); i++)
				g.fillRect(s.toPixelX(c.offsets[i]) - 3, s.toPixelY(c.values[i] - reduction(c.offsets[i])) - 3, 7, 7);
			if (!c.fitted())
				return;
			double lo = 0, hi = 0;
			for (int i = 0; i < c.count(); i++) { lo = Math.min(lo, c.offsets[i]); hi = Math.max(hi, c.offsets[i]); }
			int steps = 32;
			for (int i = 1; i <= steps; i++)
			{
				double o1 = lo + (hi - lo) * (i - 1) / steps, o2 = lo + (hi - lo) * i / steps;
				g.drawLine(s.toPixelX(o1), s.toPixelY(c.timeAt(o1) - reduction(o1)), s.toPixelX(o2), s.toPixelY(c.timeAt(o2) - reduction(o2)));
			}
		}
		else if (layer == Layer.Velocity || layer == Layer.Time)
		{
			g.setColor(layer == Layer.Velocity ? Color.blue : Color.red);
			ArrayList<Cell> list = fittedByX();
			for (int i = 0; i < list.size(); i++)
			{
				Cell c = list.get(i);
				double v = layer == Layer.Velocity ? c.velocity : c.intercept;
				g.fillRect(s.toPixelX(c.x) - 3, s.toPixelY(v) - 3, 7, 7);
				if (i > 0)
				{
					Cell p = list.get(i - 1);
					g.drawLine(s.toPixelX(p.x), s.toPixelY(layer == Layer.Velocity ? p.velocity : p.intercept), s.toPixelX(c.x), s.toPixelY(v));
				}
			}
		}
	}

	@Override
	public void expandRanges(Range_Double rangeX, Range_Double rangeY, int mode)
	{
		if (mode == Layer.Map.ordinal())
			for (Cell c : cells) { rangeX.expandRange(c.x); rangeY.expandRange(c.y); }
		else if (mode == Layer.Branch.ordinal() && selectedCell != null)
			for (int i = 0; i < selectedCell.count(); i++)
			{
				rangeX.expandRange(selectedCell.offsets[i]);
				rangeY.expandRange(selectedCell.values[i] - reduction(selectedCell.offsets[i]));
			}
		else if (mode == Layer.Velocity.ordinal() || mode == Layer.Time.ordinal())
			for (Cell c : fittedByX())
			{
				rangeX.expandRange(c.x);
				rangeY.expandRange(mode == Layer.Velocity.ordinal() ? c.velocity : c.intercept);
			}
	}

	@Override
	public void expandValueRange(Range_Double range, int mode)
	{
		if (mode == Layer.Map.ordinal())
			for (Cell c : cells)
				if (c.fitted())
					range.expandRange(c.velocity);
	}
}
