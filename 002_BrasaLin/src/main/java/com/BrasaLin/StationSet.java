package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.Pecos;

// The shots or receivers of a station table: ids (first column), positions, kill flags and per-layer delay times.
public class StationSet
{
	public static final String KillColumn = "Killed";
	public final Table_Abstract table, locations;
	public final ParameterTree parameters;
	public final int layerCount;
	public double referenceDistance = 1600.0;
	public boolean calculateToPoint = false, computeTravelTimes = false;
	public HashMap_Integer indexMap = new HashMap_Integer();
	public boolean[] killed;
	public double[] x, y;
	public double[][] delays;

	public StationSet(Table_Abstract table, ParameterTree parameters, int layerCount)
	{
		this.table = locations = table;
		this.parameters = parameters;
		this.layerCount = layerCount;
		int n = table.row_count();
		killed = new boolean[n];
		x = new double[n];
		y = new double[n];
		int xc = table.column_indexOfColumn(VelocityModel.XColumn), yc = table.column_indexOfColumn(VelocityModel.YColumn);
		int kc = table.column_exists(KillColumn) ? table.column_indexOfColumn(KillColumn) : -1;
		for (int row = 0; row < n; row++)
		{
			indexMap.put(table.getInt(row, 0), row);
			x[row] = table.getDouble(row, xc);
			y[row] = table.getDouble(row, yc);
			killed[row] = kc >= 0 && table.getBool(row, kc);
		}
		computeOffsets(false);
	}

	// reads each layer's delay times from the table (zero where a layer has no column)
	public void computeOffsets(boolean recompute)
	{
		delays = new double[layerCount + 1][table.row_count()];
		for (int layer = 1; layer <= layerCount; layer++)
			if (table.column_exists(Pecos.getColNameDT(layer)))
			{
				int column = table.column_indexOfColumn(Pecos.getColNameDT(layer));
				for (int row = 0; row < table.row_count(); row++)
					delays[layer][row] = table.getDouble(row, column);
			}
	}

	// the mean delay time of the layer over the live stations
	public double getLayerOffset(int layer)
	{
		double sum = 0;
		int count = 0;
		for (int row = 0; row < table.row_count(); row++)
			if (!killed[row])
			{
				sum += delays[layer][row];
				count++;
			}
		return count > 0 ? sum / count : 0.0;
	}

	public void adjustLayerOffset(int layer, double shift)
	{
		for (int row = 0; row < table.row_count(); row++)
			delays[layer][row] += shift;
	}

	// takes the reference distance from the options and, when write is set, writes the delay times back to the table
	public void applyOptions(ParameterTree options, boolean write)
	{
		referenceDistance = options.double_get("ReferenceDistance", referenceDistance);
		if (!write)
			return;
		for (int layer = 1; layer <= layerCount; layer++)
		{
			int column = table.column_exists(Pecos.getColNameDT(layer)) ? table.column_indexOfColumn(Pecos.getColNameDT(layer))
					: table.column_append(Pecos.getColNameDT(layer), DataType.Double);
			for (int row = 0; row < table.row_count(); row++)
				table.putDouble(row, column, delays[layer][row]);
		}
	}
}
