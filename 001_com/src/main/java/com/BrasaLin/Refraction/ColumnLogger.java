package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Windows.Java2D.Drawable;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.LinePlot;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

// helpers over the columns of the project's shot and receiver tables, its bin grid and the map layers kept by name
public class ColumnLogger
{
	protected static boolean enabled = false;
	protected static final LinkedHashMap<String, Drawable> layers = new LinkedHashMap<String, Drawable>();

	// whether a sequence hands on the ensemble of each step (for inspection) instead of the last one
	public static boolean isEnabled()
	{
		return enabled;
	}

	protected static RefractionModel model()
	{
		return RefractionModel.getInstance();
	}

	protected static Table_Abstract table(String name)
	{
		return name != null && name.equalsIgnoreCase(RefractionModel.ReceiverTableName) ? model().receiverTable() : model().shotTable();
	}

	protected static ArrayList<Table_Abstract> tables(boolean shots, boolean receivers)
	{
		ArrayList<Table_Abstract> list = new ArrayList<Table_Abstract>();
		if (shots && model().shotTable() != null)
			list.add(model().shotTable());
		if (receivers && model().receiverTable() != null)
			list.add(model().receiverTable());
		return list;
	}

	// a name usable as a column name: letters, digits and underscores
	public static String sanitize(String name, boolean leadingLetter, boolean keepSpaces)
	{
		StringBuilder out = new StringBuilder();
		for (char c : name.trim().toCharArray())
			out.append(Character.isLetterOrDigit(c) || c == '_' || (keepSpaces && c == ' ') ? c : '_');
		if (leadingLetter && out.length() > 0 && Character.isDigit(out.charAt(0)))
			out.insert(0, '_');
		return out.toString();
	}

	public static boolean exists(String column, boolean shots, boolean receivers)
	{
		for (Table_Abstract table : tables(shots, receivers))
			if (table.column_exists(column))
				return true;
		return false;
	}

	public static boolean columnExists(String column, boolean shots, boolean receivers)
	{
		return exists(column, shots, receivers);
	}

	// numeric columns of a table
	public static ArrayList<String> columnNames(String tableName)
	{
		ArrayList<String> names = new ArrayList<String>();
		Table_Abstract table = table(tableName);
		if (table == null)
			return names;
		for (int c = 0; c < table.column_count(); c++)
			if (table.column_type(c) != DataType.Text && !names.contains(table.column_name(c)))
				names.add(table.column_name(c));
		return names;
	}

	// numeric columns of the given tables
	public static ArrayList<String> buildSourceList(Table_Abstract first, Table_Abstract second)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (Table_Abstract table : new Table_Abstract[] { first, second })
			for (int c = 0; table != null && c < table.column_count(); c++)
				if (table.column_type(c) != DataType.Text && !names.contains(table.column_name(c)))
					names.add(table.column_name(c));
		return names;
	}

	public static ArrayList<String> allColumnNames()
	{
		ArrayList<String> names = columnNames(RefractionModel.ShotTableName);
		for (String name : columnNames(RefractionModel.ReceiverTableName))
			if (!names.contains(name))
				names.add(name);
		return names;
	}

	public static ArrayList<String> getColumnNames()
	{
		return allColumnNames();
	}

	// columns of both tables whose name starts with the prefix
	public static ArrayList<String> getNames(String prefix)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (String name : allColumnNames())
			if (name.startsWith(prefix))
				names.add(name);
		return names;
	}

	public static ArrayList<String> getStringList(String prefix)
	{
		return getNames(prefix);
	}

	public static ArrayList<String> getLayerNames()
	{
		return new ArrayList<String>(layers.keySet());
	}

	public static Range_Double columnRange(String column, boolean shots, boolean receivers)
	{
		Range_Double range = new Range_Double();
		for (Table_Abstract table : tables(shots, receivers))
		{
			int c = table.column_indexOfColumn(column);
			for (int row = 0; c >= 0 && row < table.row_count(); row++)
				range.expandRange(table.getDouble(row, c));
		}
		return range;
	}

	public static Range_Double getRange(String column, boolean shots, boolean receivers)
	{
		return columnRange(column, shots, receivers);
	}

	// holds every numeric value of a table within [minimum, maximum]
	public static void setLimits(Table_Abstract table, double minimum, double maximum)
	{
		for (int c = 0; c < table.column_count(); c++)
		{
			if (table.column_type(c) == DataType.Text)
				continue;
			for (int row = 0; row < table.row_count(); row++)
			{
				double value = table.getDouble(row, c);
				if (value < minimum || value > maximum)
					table.putDouble(row, c, Math.max(minimum, Math.min(maximum, value)));
			}
		}
	}

	public static void checkRange(Table_Abstract table, double minimum, double maximum)
	{
		setLimits(table, minimum, maximum);
	}

	public static Grid3D_Conversion getGrid()
	{
		return model().gridConversion();
	}

	// makes the grid the project's bin grid and saves it
	public static void applyGrid(Grid3D_Conversion grid)
	{
		Grid3D_Conversion target = model().gridConversion();
		target.setOrigin(grid.originX(), grid.originY());
		target.setBinSize(grid.inlineBinSize(), grid.crosslineBinSize());
		target.setInlineAtOrigin(grid.inlineAtOrigin());
		target.setCrosslineAtOrigin(grid.crosslineAtOrigin());
		target.setInlineAngle(grid.inlineAngle());
		model().saveParameters();
	}

	// inline direction of the project grid, radians
	public static double getAngle()
	{
		return model().gridConversion().inlineAngle();
	}

	// principal direction (radians from the x axis) of the shot and receiver locations
	public static double computeInlineAngle(Table_Abstract shots, Table_Abstract receivers)
	{
		double n = 0, sx = 0, sy = 0, sxx = 0, syy = 0, sxy = 0;
		for (Table_Abstract table : new Table_Abstract[] { shots, receivers })
		{
			int x = table.column_indexOfColumn(Tools_Ensemble.XColumn), y = table.column_indexOfColumn(Tools_Ensemble.YColumn);
			for (int row = 0; x >= 0 && y >= 0 && row < table.row_count(); row++)
			{
				double px = table.getDouble(row, x), py = table.getDouble(row, y);
				n++;
				sx += px;
				sy += py;
				sxx += px * px;
				syy += py * py;
				sxy += px * py;
			}
		}
		if (n < 2)
			return 0;
		double cxx = sxx / n - (sx / n) * (sx / n), cyy = syy / n - (sy / n) * (sy / n), cxy = sxy / n - (sx / n) * (sy / n);
		return 0.5 * Math.atan2(2 * cxy, cxx - cyy);
	}

	// bin size no larger than the limit
	public static void setOffsetLimit(Grid3D_Conversion grid, float limit)
	{
		grid.setBinSize(Math.min(grid.inlineBinSize(), limit), Math.min(grid.crosslineBinSize(), limit));
	}

	// grows the grid's ranges to cover every shot and receiver
	public static void prepareGrid(Grid3D_Conversion grid)
	{
		grid.prepareRangeFinder();
		for (Table_Abstract table : tables(true, true))
		{
			int x = table.column_indexOfColumn(Tools_Ensemble.XColumn), y = table.column_indexOfColumn(Tools_Ensemble.YColumn);
			for (int row = 0; x >= 0 && y >= 0 && row < table.row_count(); row++)
				grid.addToRangeFinder(table.getDouble(row, x), table.getDouble(row, y));
		}
	}

	// grids a column of the shot and receiver tables, each point spread over 'radius' cells
	public static void loadColumn(ExecutionFlags grid, String column, int radius)
	{
		grid.clear();
		for (Table_Abstract table : tables(true, true))
		{
			int x = table.column_indexOfColumn(Tools_Ensemble.XColumn), y = table.column_indexOfColumn(Tools_Ensemble.YColumn), c = table.column_indexOfColumn(column);
			for (int row = 0; x >= 0 && y >= 0 && c >= 0 && row < table.row_count(); row++)
				grid.addPoint(table.getDouble(row, x), table.getDouble(row, y), (float) table.getDouble(row, c), 1.0f);
		}
		grid.finish();
		grid.interpolate(radius * Math.max(grid.inlineBinSize(), grid.crosslineBinSize()), false);
	}

	// inline and crossline of each X, Y row of a table, on the project grid scaled by scale percent
	public static void computeColumns(Table_Abstract table, double scale, boolean append)
	{
		Grid3D_Conversion grid = model().gridConversion().clone();
		grid.setBinSize(grid.inlineBinSize() * scale / 100.0, grid.crosslineBinSize() * scale / 100.0);
		int x = table.column_indexOfColumn(Tools_Ensemble.XColumn), y = table.column_indexOfColumn(Tools_Ensemble.YColumn);
		if (x < 0 || y < 0)
			return;
		int inline = append ? table.column_append(Tools_Ensemble.InlineColumn, DataType.Int) : table.column_indexOfColumn(Tools_Ensemble.InlineColumn);
		int crossline = append ? table.column_append(Tools_Ensemble.CrosslineColumn, DataType.Int) : table.column_indexOfColumn(Tools_Ensemble.CrosslineColumn);
		for (int row = 0; inline >= 0 && crossline >= 0 && row < table.row_count(); row++)
		{
			grid.setWorldLocation(table.getDouble(row, x), table.getDouble(row, y));
			table.putInt(row, inline, grid.inlineCoord);
			table.putInt(row, crossline, grid.crosslineCoord);
		}
	}

	// prints the count and range of a column for the shots inside or outside a polygon file
	public static void log(String column, String polygonFile, PolygonUsage usage)
	{
		try
		{
			CurvePaintable polygon = new CurvePaintable();
			if (polygonFile != null && new File(polygonFile).isFile())
				polygon.load(polygonFile);
			Table_Abstract table = model().shotTable();
			int x = table.column_indexOfColumn(Tools_Ensemble.XColumn), y = table.column_indexOfColumn(Tools_Ensemble.YColumn), c = table.column_indexOfColumn(column);
			Range_Double range = new Range_Double();
			int count = 0;
			for (int row = 0; x >= 0 && y >= 0 && c >= 0 && row < table.row_count(); row++)
			{
				boolean inside = !polygon.isClosed() || polygon.contains(table.getDouble(row, x), table.getDouble(row, y));
				if (usage == PolygonUsage.Outside ? inside && polygon.isClosed() : !inside)
					continue;
				range.expandRange(table.getDouble(row, c));
				count++;
			}
			System.out.println(column + ": " + count + (count > 0 ? " [" + range.rangeMin() + ", " + range.rangeMax() + "]" : ""));
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// prints the name and columns of a table
	public static void logColumns(Table_Abstract table)
	{
		StringBuilder line = new StringBuilder(table.name()).append(':');
		for (int c = 0; c < table.column_count(); c++)
			line.append(' ').append(table.column_name(c)).append('(').append(table.column_type(c)).append(')');
		System.out.println(line);
	}

	// a map plot of the X, Y locations of a project table, labelled with a column
	public static LinePlot createLinePlot(String tableName, String column)
	{
		LinePlot plot = createPlot(tableName);
		plot.setColumn(column);
		plot.labelled = column != null && !column.isEmpty();
		return plot;
	}

	public static LinePlot createPlot(String tableName)
	{
		LinePlot plot = new LinePlot();
		plot.setTable(table(tableName));
		plot.setXColumn(Tools_Ensemble.XColumn);
		plot.setYColumn(Tools_Ensemble.YColumn);
		plot.drawLines = false;
		return plot;
	}

	public static LinePlot createLayerPlot(String tableName, String column)
	{
		LinePlot plot = createLinePlot(tableName, column);
		plot.setZColumn(column);
		return plot;
	}

	// fills a profile table (X, Y rows) with the values of every shot column, taken from the nearest shot within spacing
	public static void fillTable(Table_Abstract table, double spacing, boolean times)
	{
		Table_Abstract shots = model().shotTable();
		int x = table.column_indexOfColumn(Tools_Ensemble.XColumn), y = table.column_indexOfColumn(Tools_Ensemble.YColumn);
		int sx = shots.column_indexOfColumn(Tools_Ensemble.XColumn), sy = shots.column_indexOfColumn(Tools_Ensemble.YColumn);
		if (x < 0 || y < 0 || sx < 0 || sy < 0)
			return;
		ArrayList<String> columns = columnNames(RefractionModel.ShotTableName);
		int[] targets = new int[columns.size()];
		for (int i = 0; i < targets.length; i++)
			targets[i] = table.column_exists(columns.get(i)) ? table.column_indexOfColumn(columns.get(i)) : table.column_append(columns.get(i), DataType.Double);
		for (int row = 0; row < table.row_count(); row++)
		{
			int best = -1;
			double bestDistance = spacing;
			for (int s = 0; s < shots.row_count(); s++)
			{
				double distance = Math.hypot(shots.getDouble(s, sx) - table.getDouble(row, x), shots.getDouble(s, sy) - table.getDouble(row, y));
				if (distance <= bestDistance)
				{
					bestDistance = distance;
					best = s;
				}
			}
			for (int i = 0; best >= 0 && i < targets.length; i++)
				if (targets[i] != x && targets[i] != y && (times || !columns.get(i).equals(Tools_Ensemble.DelayColumn)))
					table.putDouble(row, targets[i], shots.getDouble(best, shots.column_indexOfColumn(columns.get(i))));
		}
	}

	// map layers kept by name; a layer not kept yet is read from the project folder
	public static Drawable load(String name)
	{
		Drawable layer = layers.get(name);
		if (layer != null)
			return layer;
		try
		{
			String path = model().projectPath() + name;
			if (new File(path).isFile())
			{
				layer = new ExecutionFlags(path);
				layers.put(name, layer);
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return layer;
	}

	public static Drawable getLayer(String name) { return load(name); }
	public static Drawable loadPaintable(String name) { return load(name); }
	public static Drawable retrieve(String name) { return load(name); }
	public static Drawable forName(String name) { return load(name); }

	// keeps the shot locations under a name
	public static void store(String name)
	{
		layers.put(name, createPlot(RefractionModel.ShotTableName));
	}

	// a grid over the project area in a single colour, kept under a name
	public static ExecutionFlags createOverlay(String name, int width, Color color)
	{
		ExecutionFlags grid = new ExecutionFlags(model().gridConversion());
		grid.drawCells = false;
		grid.drawOutline = true;
		layers.put(name, grid);
		return grid;
	}

	// an empty grid of nx by ny cells over the project area
	public static ExecutionFlags createEmptyLayer(int nx, int ny, String name, boolean keep)
	{
		Grid3D_Conversion area = model().gridConversion().clone();
		area.setBinCounts(nx, ny);
		ExecutionFlags grid = new ExecutionFlags(area);
		grid.clear();
		if (keep)
			layers.put(name, grid);
		return grid;
	}
}
