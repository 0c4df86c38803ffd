package com.BrasaLin.Math;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;

/**
	* Accepts an input table of values with grid x and y coordinate columns and a single value column. Creates
	* two grids, one containing the summed kernel values and the second the averages, both at the specified
	* cell size and covering the extent of the data points widened on each side by the specified margin.
	*/
	
	public class KernelGridBuilder
		{
		public	FloatGrid weightSums, averages;
		
		public	KernelGridBuilder(Table_Abstract table, String xColumnName, String yColumnName, String dataColumnName, Range_Double xRange, Range_Double yRange, double cellSize, double margin) throws Exception
			{
			// the abort state is read once, before the grids are built
			boolean aborted = FftAmplitudeAttribute.isAborted();
			try
				{
				int numColumns = (int)((2.0 * margin + xRange.range()) / cellSize);
				int numRows = (int)((2.0 * margin + yRange.range()) / cellSize);
				double originX = xRange.rangeMin() - margin, originY = yRange.rangeMin() - margin;
				weightSums = new FloatGrid(originX, originY, cellSize, cellSize, numColumns, numRows);
				averages = new FloatGrid(originX, originY, cellSize, cellSize, numColumns, numRows);
				averages.fill(0);
				weightSums.fill(0);
				float[][] gridW = weightSums.getValues();
				float[][] gridA = averages.getValues();
				int collX = table.column_indexOfColumn(xColumnName), collY = table.column_indexOfColumn(yColumnName), collV = table.column_indexOfColumn(dataColumnName);
				for (int indexX = 0; indexX < numColumns && !aborted; indexX++)
					for (int indexY = 0; indexY < numRows && !aborted; indexY++)
						{
						double	dX = originX + indexX * cellSize, dY = originY + indexY * cellSize, dT = 1.0e-20, dB = 0;;
						for (int indexT = 0; indexT < table.row_count() && !aborted; indexT++)
							{
							double	dPX = table.getDouble(indexT, collX), dPY = table.getDouble(indexT, collY), dPV = table.getDouble(indexT, collV);
							double	rX = dX - dPX, rY = dY - dPY, d = rX * rX + rY * rY, dS = 1000 * (cellSize * cellSize) / (cellSize * cellSize + d);
							dT += (float)dS;
							dB += (float)(dS * dPV);
							}
						gridW[indexX][indexY] = (float)dT;
						gridA[indexX][indexY] = (float)(dB / dT);
						}
				}
			catch (Exception e)
				{
				ExceptionMonitor.add(e);
				throw e;
				}
			}
		}
