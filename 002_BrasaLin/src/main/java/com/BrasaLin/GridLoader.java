package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.PolygonUsage;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

// Grids of station values: a shot- or receiver-table column gathered onto map bins from the stations' positions.
public class GridLoader
{
	public static int debugMode = 0;
	public static final double Missing = -9998.0;

	protected static ArrayList<Table_Abstract> stationTables()
	{
		ArrayList<Table_Abstract> tables = new ArrayList<Table_Abstract>();
		RefractionModel model = RefractionModel.getInstance();
		tables.add(model.shotTable());
		tables.add(model.receiverTable());
		return tables;
	}

	// sets the grid's bin range to cover all stations, each with a bin around it
	public static void prepare(Grid3D_Conversion grid)
	{
		grid.prepareRangeFinder();
		for (Table_Abstract table : stationTables())
		{
			int xc = table.column_indexOfColumn(VelocityModel.XColumn), yc = table.column_indexOfColumn(VelocityModel.YColumn);
			for (int row = 0; row < table.row_count(); row++)
				grid.addToRangeFinder(table.getDouble(row, xc), table.getDouble(row, yc), Math.max(grid.inlineBinSize(), grid.crosslineBinSize()));
		}
	}

	// gives the table a name that an SQL database accepts
	public static void prepare(Table_Abstract table)
	{
		table.setName(Tools_Strings.removeMostSpecialChars(table.name()).replace(' ', '_'));
	}

	public static boolean columnExists(String column, boolean inShots, boolean inReceivers)
	{
		RefractionModel model = RefractionModel.getInstance();
		return (inShots && model.shotTable().column_exists(column)) || (inReceivers && model.receiverTable().column_exists(column));
	}

	// the column's values at the stations, gathered onto bins of the given sizes and gaps filled (smoothed when asked)
	public static DrawableItem loadGrid(double inlineSize, double crosslineSize, String column, boolean smooth)
	{
		DrawableItem grid = createGrid(inlineSize, crosslineSize);
		for (Table_Abstract table : stationTables())
		{
			if (!table.column_exists(column))
				continue;
			int xc = table.column_indexOfColumn(VelocityModel.XColumn), yc = table.column_indexOfColumn(VelocityModel.YColumn);
			int vc = table.column_indexOfColumn(column);
			for (int row = 0; row < table.row_count(); row++)
				if (table.getDouble(row, vc) > Missing)
					grid.addPoint(table.getDouble(row, xc), table.getDouble(row, yc), (float)table.getDouble(row, vc), 1f);
		}
		grid.interpolate(3.0, true);
		if (smooth)
			grid.smooth(1);
		for (int i = 0; i < grid.sampleGrid.length; i++)
			System.arraycopy(grid.sampleGrid[i], 0, grid.getValues()[i], 0, grid.sampleGrid[i].length);
		return grid;
	}

	// an empty grid over the stations on bins of the given sizes
	public static DrawableItem createGrid(double inlineSize, double crosslineSize)
	{
		Grid3D_Conversion conversion = RefractionModel.getInstance().gridConversion().clone();
		conversion.setBinSize(inlineSize, crosslineSize);
		prepare(conversion);
		return new DrawableItem(conversion);
	}

	// an empty grid over the stations on the project's bins
	public static DrawableItem createGrid()
	{
		double size = ProjectSession.settings().binSize();
		return createGrid(size, size);
	}

	// the column's grid on the project's bins
	public static DrawableItem load(String column)
	{
		double size = ProjectSession.settings().binSize();
		return loadGrid(size, size, column, false);
	}

	// the column's grid on bins of the given size, kept only inside (or outside) the project's selection polygon; the
	// session keeps it as the velocity grid of the tasks
	public static DrawableItem load(String column, double binSize, PolygonUsage usage)
	{
		DrawableItem grid = loadGrid(binSize, binSize, column, true);
		RangeFilter filter = ProjectSession.get().getRangeFilter();
		if (filter != null && usage != PolygonUsage.NotUsed)
			for (int i = 0; i < grid.numInline(); i++)
				for (int j = 0; j < grid.numCrossline(); j++)
					if (filter.contains(grid.getX(i, j), grid.getY(i, j)) != (usage == PolygonUsage.Inside))
						grid.getValues()[i][j] = 0f;
		ProjectSession.get().velocityGrid = grid;
		return grid;
	}

	// asks for a station column and shows its grid in a window
	public static void load()
	{
		try
		{
			TreeSet<String> columns = new TreeSet<String>();
			for (Table_Abstract table : stationTables())
				columns.addAll(table.column_listOfNames());
			JComboBox<String> box = new JComboBox<String>(columns.toArray(new String[0]));
			if (JOptionPane.showConfirmDialog(null, box, "", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION || box.getSelectedItem() == null)
				return;
			MapCanvas canvas = new MapCanvas(true);
			canvas.enableZoom(true, true);
			canvas.enablePan(true, true);
			canvas.setGrid(load((String)box.getSelectedItem()), 0);
			JFrame frame = new JFrame((String)box.getSelectedItem());
			frame.add(canvas);
			frame.setSize(700, 600);
			frame.setVisible(true);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// fills the stations' missing values of the column (appended when absent) from the grid of the known ones
	public void load(Table_Abstract receivers, Table_Abstract shots, String column)
	{
		DrawableItem grid = load(column);
		for (Table_Abstract table : new Table_Abstract[] { receivers, shots })
		{
			int vc = table.column_exists(column) ? table.column_indexOfColumn(column) : table.column_append(column, DataType.Double);
			int xc = table.column_indexOfColumn(VelocityModel.XColumn), yc = table.column_indexOfColumn(VelocityModel.YColumn);
			for (int row = 0; row < table.row_count(); row++)
				if (!table.canConvertToDouble(row, vc) || table.getDouble(row, vc) <= Missing)
					table.putDouble(row, vc, grid.valueAt(table.getDouble(row, xc), table.getDouble(row, yc)));
		}
	}
}
