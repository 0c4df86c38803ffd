/*
 * Turns the project's trace data into a per-trace table on disk, and prepares the shot and
 * receiver geometry that table depends on. buildTraceTable sets layerCount from settings and calls
 * initGeometry, which creates the shot and receiver StationSets and the travel-time grid;
 * applyOffsets and finishGeometry use those sets, so they must run after it. Each source trace
 * whose shot and receiver are both known gets a midpoint, a distance, an angle and a layer. These
 * rows are buffered in a memory table and appended in batches to a TraceTable_Huge, which is then
 * reopened so the column fields point at its columns. computeTravelTimes is separate: it smooths
 * given travel times through a temporary grid and reads them back.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.Serializable;
import com.BrasaLin.Refraction.RefractionModel;

public class RayTraceBuilder implements Serializable
{
	/**
	 * Number of layers, set from settings in buildTraceTable before initGeometry passes it to both
	 * StationSets; per-layer loops run from 1 to this value.
	 */
	public int					layerCount;
	public StationSet			shots;
	public StationSet			receivers;
	public DrawableItem			travelTimeGrid;
	public TraceTable_Huge		traceTable;
	public IProgressMonitor		progressMonitor;
	public String				outputDir;

	/**
	 * Per-layer distance range seen while building, indexed by layer number; only layers 1 through
	 * 19 are recorded, so slot 0 stays untouched.
	 */
	public double[]	minDistances		= new double[20];
	public double[]	maxDistances		= new double[20];

	//Trace table column numbers
	public int			flagColumn;
	public int			layerColumn;
	public int			offsetColumn;

	public int			xColumn;
	public int			yColumn;
	public int			shotIndexColumn;
	public int			receiverIndexColumn;

	public int			distanceColumn;
	public int			angleColumn;
	/**
	 * Column index of each layer's wave column, indexed by layer number from 1, so at most 9
	 * layers fit; -9999 marks a slot that has no column.
	 */
	public int[]		waveColumns			= new int[10];

	/**
	 * rowColumn holds the source trace row, and timeColumn its travel time or -9999 when the
	 * source has none.
	 */
	public int			rowColumn;
	public int			timeColumn;

	// what the calibration tasks that run with this configuration use
	public CalibrationMatrix deflMatrix = new CalibrationMatrix(0, 0), deflMatrix2 = new CalibrationMatrix(0, 0);
	/**
	 * velocityGrid is taken from the project session when the builder is constructed, not when
	 * geometry is built.
	 */
	public DrawableItem cdpGrid, velocityGrid = ProjectSession.get().velocityGrid;
	public MapCanvas primaryDisplay, secondaryDisplay;
	public int maxBin, ensembleCount, ensembleColumn, statusColumn, inlineColumn, crosslineColumn, binColumn, flagsColumn;
	public int stressShiftColumn, deflectionColumn, deflMatrixIndexColumn, deflMatrix2IndexColumn;
	public double[] binSpacing = new double[1];

	protected void initGeometry() throws Exception
	{
		try
		{
			// Exceptions are recorded with ExceptionMonitor and rethrown, so a caller like
			// buildTraceTable stops before using half-built geometry.
			RefractionModel appContext = RefractionModel.getInstance();

			this.shots = new StationSet(appContext.shotTable(),appContext.parameters().ParameterTree_get(RefractionModel.ShotTableName),layerCount);
			this.receivers = new StationSet(appContext.receiverTable(),appContext.parameters().ParameterTree_get(RefractionModel.ReceiverTableName),layerCount);

			// Both station sets get the same reference distance, chosen only by the project's
			// units flag.
			if(appContext.units_feet())
			{
				receivers.referenceDistance = 10000.0;
				shots.referenceDistance = 10000.0;
			}
			else
			{
				receivers.referenceDistance = 1600.0;
				shots.referenceDistance = 1600.0;
			}

			RefractionModel.getInstance();
			// The bin table works on a clone of the model's grid conversion, resized to the square
			// bin size from settings; the range finder is prepared before GridLoader and the
			// DrawableItem receive it.
			Grid3D_Conversion shotConvBinTable = appContext.gridConversion().clone();
			double binSize = ProjectSession.settings().binSize();
			shotConvBinTable.setBinSize(binSize,binSize);
			shotConvBinTable.prepareRangeFinder();
			GridLoader.prepare(shotConvBinTable);
			this.travelTimeGrid = new DrawableItem(shotConvBinTable);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Records exceptions but does not rethrow them, unlike the other geometry methods.
	 */
	public void applyOffsets(boolean applyOffset)
	{
		try
		{
			for(int layer = 1;layer <= layerCount;++layer)
			{
				// Half the shot-minus-receiver offset for this layer; with offsets 30 and 10 this
				// is 10, so shots are adjusted by -10 and receivers by +10, splitting the
				// difference between them. With applyOffset false the value is only printed.
				double rxOffset = (shots.getLayerOffset(layer) - receivers.getLayerOffset(layer)) / 2.0;

				System.out.println(strings[0] + rxOffset);

				if(applyOffset)
				{
					shots.adjustLayerOffset(layer,-rxOffset);
					receivers.adjustLayerOffset(layer,rxOffset);
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void finishGeometry(boolean calculateOffsets) throws Exception
	{
		try
		{
			RefractionModel appContext = RefractionModel.getInstance();
			ProcessingSettings params = ProjectSession.settings();

			// The same local is reused for three separate settings; each flag is only ever set to
			// true here, never cleared.
			boolean calculateToPoint = calculateOffsets;

			shots.computeOffsets(calculateOffsets);

			receivers.computeOffsets(calculateOffsets);

			calculateToPoint = params.isCalculateToPoint();
			if(calculateToPoint)
			{
				shots.calculateToPoint = true;
				receivers.calculateToPoint = true;
			}

			calculateToPoint = params.isComputeTravelTimes();
			if(calculateToPoint)
			{
				shots.computeTravelTimes = true;
				receivers.computeTravelTimes = true;
			}

			// Grids are loaded for each layer only when offsets are being calculated.
			if(calculateOffsets)
			{
				GridLoader gridLoader = new GridLoader();

				for(int layer = 1;layer <= layerCount;++layer)
				{
					gridLoader.load(receivers.locations,shots.locations,Pecos.getConvWave_DT(layer));
				}
			}

			shots.applyOptions(params.geometryOptions,calculateOffsets);
			receivers.applyOptions(params.geometryOptions,calculateOffsets);
			appContext.refresh();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void computeTravelTimes(double columnSize,double[] shotX,double[] shotY,double[] shotTravelTime,
	double[] receiverX,double[] receiverY,double[] receiverTravelTime) throws Exception
	{
		try
		{
			RefractionModel appContext = RefractionModel.getInstance();
			// A local grid shadowing the travelTimeGrid field, so the field is left unchanged; its
			// cells are a tenth of columnSize, e.g. 5 by 5 for columnSize 50.
			DrawableItem travelTimeGrid = GridLoader.createGrid(columnSize * 0.1,columnSize * 0.1);
			travelTimeGrid.initialize();
			travelTimeGrid.clear();

			//Spike the travel time grid with points at each shot and receiver location
			if((shotX != null) || (receiverX != null))
			{
				if(shotX != null)
				{
					for(int i = 0;i < shotX.length;i++)
						travelTimeGrid.addPoint(shotX[i],shotY[i],(float)shotTravelTime[i],0.0f);
				}

				if(receiverX != null)
				{
					for(int i = 0;i < receiverX.length;++i)
						travelTimeGrid.addPoint(receiverX[i],receiverY[i],(float)receiverTravelTime[i],0.0f);
				}

				travelTimeGrid.smooth(10);
			}

			//Now compute the travel times at the actual locations provided
			if(shotX != null)
			{
				for(int i = 0;i < shotX.length;i++)
					shotTravelTime[i] = travelTimeGrid.valueAt(shotX[i],shotY[i]);
			}

			if(receiverX != null)
			{
				for(int i = 0;i < receiverX.length;++i)
					receiverTravelTime[i] = travelTimeGrid.valueAt(receiverX[i],receiverY[i]);
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void buildTraceTable(String userDirectory,boolean saveTables)
	{
		try
		{
			outputDir = userDirectory;
			progressMonitor.setPercentDone(0.0);
			progressMonitor.setDescription(strings[11]);
			RefractionModel appContext = RefractionModel.getInstance();

			appContext.refresh();
			ProcessingSettings settings = ProjectSession.settings();

			settings.isCalculateToPoint();
			settings.isComputeTravelTimes();
			// layerCount must be set before initGeometry, since the StationSet constructors
			// receive it.
			this.layerCount = settings.layers().count();
			initGeometry();

			// Starting the minimum at MAX_VALUE lets the first Math.min in the loop take the first
			// distance seen.
			for(int i = 0;i < minDistances.length;i++)
			{
				minDistances[i] = Double.MAX_VALUE;
				maxDistances[i] = Double.MIN_VALUE;
			}

			for(int i = 0;i < waveColumns.length;i++)
				waveColumns[i] = -9999;

			ITraceTable px_traceTable = appContext.getTraceData().traceTable();
			// Columns are appended in this order, and the memory table then serves as the column
			// layout for the on-disk table created below.
			Table_Abstract memTable = new Table_Memory();

			flagColumn = memTable.column_append(strings[7],DataType.Int);
			layerColumn = memTable.column_append(strings[14],DataType.Int);
			offsetColumn = memTable.column_append(strings[5],DataType.Int);
			xColumn = memTable.column_append(strings[13],DataType.Int);
			yColumn = memTable.column_append(strings[2],DataType.Int);
			shotIndexColumn = memTable.column_append(strings[1],DataType.Int);
			receiverIndexColumn = memTable.column_append(strings[10],DataType.Int);
			rowColumn = memTable.column_append(strings[8],DataType.Int);

			timeColumn = memTable.column_append(strings[3],DataType.Float);

			for(int layer = 1;layer <= layerCount;layer++)
			{
				String layerString = strings[9] + Integer.toString(layer);
				waveColumns[layer] = memTable.column_append(layerString,DataType.Float);
			}

			distanceColumn = memTable.column_append(strings[16],DataType.Float);
			angleColumn = memTable.column_append(strings[4],DataType.Float);

			String filePrefix = strings[17];
			String userDir = Tools_FileSystem.confirmSubDirectoryExists(outputDir,filePrefix);
			traceTable = new TraceTable_Huge(userDir,filePrefix,memTable,4);

			ProcessingLimits limits = new ProcessingLimits(settings);

			// -9999 means the source table lacks that column; the checks below test for >= 0.
			int slaveFlagColumn = -9999;
			int slaveTravelTimeColumns = -9999;

			if(px_traceTable.column_exists(strings[7]))
				slaveFlagColumn = px_traceTable.column_indexOfColumn(strings[7]);

			if(px_traceTable.column_exists(strings[3]))
				slaveTravelTimeColumns = px_traceTable.column_indexOfColumn(strings[3]);

			int slaveShotColumn = px_traceTable.column_indexOfColumn(strings[15]);
			int slaveReceiverColumn = px_traceTable.column_indexOfColumn(strings[6]);

			int minOffset;
			int pruned = 0;
			for(long slaveRow = 0;slaveRow < px_traceTable.rowCount();slaveRow++)
			{
				minOffset = 0;

				int shotIndex = px_traceTable.getInt(slaveRow,slaveShotColumn);
				int receiverIndex = px_traceTable.getInt(slaveRow,slaveReceiverColumn);
				boolean skipTrace = false;

				// skipTrace becomes true only when both the shot and the receiver are in their
				// index maps; traces where it stays false are counted in pruned and dropped.
				if(shots.indexMap.containsKey(shotIndex))
					if(receivers.indexMap.containsKey(receiverIndex))
						skipTrace = true;

				if(!skipTrace)
				{
					++pruned;
					continue;
				}

				// Map values are positions in the station arrays, used for the killed flags,
				// coordinates and the stored indexes.
				int slelfIndex = this.shots.indexMap.get(shotIndex);
				int relfIndex = receivers.indexMap.get(receiverIndex);
				boolean isSelfLive = !shots.killed[slelfIndex];
				boolean isReceiverLive = !receivers.killed[relfIndex];
				boolean live = false;

				if(slaveFlagColumn >= 0)
				{
					live = px_traceTable.getInt(slaveRow,slaveFlagColumn) != 0;
				}

				// minOffset counts live conditions from 0 to 3: a live shot, a live receiver and a
				// nonzero source flag. A live shot and a nonzero flag with a killed receiver give
				// 2.
				if(isSelfLive)
					++minOffset;

				if(isReceiverLive)
					++minOffset;

				if(live)
					++minOffset;

				double receiverX = receivers.x[relfIndex];
				double receiverY = receivers.y[relfIndex];
				double shotX = shots.x[slelfIndex];
				double shotY = shots.y[slelfIndex];

				double xLocation = 0.5 * (receiverX + shotX);
				double yLocation = 0.5 * (receiverY + shotY);
				double dx = receiverX - shotX;
				double dy = receiverY - shotY;
				// The tiny addend keeps the square-root argument above zero when shot and receiver
				// coincide. Shot (0,0) and receiver (30,40) give midpoint (15,20), distance 50 and
				// angle atan2(40,30), about 0.927 radians; below 1e-5 the angle stays 0.
				double distance = Math.sqrt((dx * dx) + (dy * dy) + 1.0E-20D);

				double angle = 0.0D;

				if(distance > 1.0E-5D)
					angle = Math.atan2(dy,dx);

				int layerIndex = limits.findLayer(xLocation,yLocation,distance);
				boolean validLayer = false;

				// Only layers 1 through 19 count as valid and update the distance ranges.
				if((layerIndex >= 1) && (layerIndex < minDistances.length))
				{
					validLayer = true;

					minDistances[layerIndex] = Math.min(minDistances[layerIndex],distance);
					maxDistances[layerIndex] = Math.max(maxDistances[layerIndex],distance);
				}

				boolean validTravelTime = true;

				if(slaveTravelTimeColumns >= 0)
				{
					float travelTime = px_traceTable.getInt(slaveRow,slaveTravelTimeColumns);
					validTravelTime = travelTime > -200.0F;
				}

				//Unless every trace is saved, keep only traces with a valid layer and travel time
				if(!saveTables)
				{
					if((!validLayer) || (!validTravelTime))
						continue;
				}

				int mRow = memTable.row_increment();
				memTable.putLong(mRow,rowColumn,slaveRow);
				memTable.putInt(mRow,flagColumn,minOffset);
				memTable.putInt(mRow,layerColumn,layerIndex);
				memTable.putFloat(mRow,timeColumn,-9999.0F);

				if(slaveTravelTimeColumns >= 0)
				{
					memTable.putFloat(mRow,timeColumn,px_traceTable.getFloat(slaveRow,slaveTravelTimeColumns));
				}
				memTable.putFloat(mRow,distanceColumn,(float)distance);
				memTable.putFloat(mRow,angleColumn,(float)angle);
				memTable.putInt(mRow,shotIndexColumn,slelfIndex);
				memTable.putInt(mRow,receiverIndexColumn,relfIndex);
				// Midpoint coordinates are stored truncated to integers.
				memTable.putInt(mRow,xColumn,(int)xLocation);
				memTable.putInt(mRow,yColumn,(int)yLocation);

				// Rows are buffered until the memory table passes 50000, then appended to disk and
				// cleared, and progress is updated from the source row position.
				if(memTable.row_count() <= 50000)
					continue;

				traceTable.appendTable(memTable);
				memTable.row_clear(false);

				double rowRatio = 100.0D * slaveRow / px_traceTable.rowCount();
				progressMonitor.setPercentDone(rowRatio);
			}

			System.out.println(strings[12] + pruned);
			int currentRows = memTable.row_count();

			// Flushes the last partial batch before closing the append.
			if(currentRows > 0)
			{
				traceTable.appendTable(memTable);
				memTable.row_clear(false);
			}

			traceTable.finishedAppending(null);
			traceTable = null;
			// The table is reopened from its directory and prefix, and the column fields are
			// looked up again so later code uses the on-disk table's column indexes.
			traceTable = new TraceTable_Huge(userDir,filePrefix);

			flagColumn = traceTable.column_indexOfColumn(strings[7]);
			layerColumn = traceTable.column_indexOfColumn(strings[14]);
			offsetColumn = traceTable.column_indexOfColumn(strings[5]);
			xColumn = traceTable.column_indexOfColumn(strings[13]);
			yColumn = traceTable.column_indexOfColumn(strings[2]);
			shotIndexColumn = traceTable.column_indexOfColumn(strings[1]);
			receiverIndexColumn = traceTable.column_indexOfColumn(strings[10]);

			for(int i = 1;i <= layerCount;i++)
			{
				String layerColumnName = strings[9] + Integer.toString(i);
				waveColumns[i] = traceTable.column_indexOfColumn(layerColumnName);
			}

			distanceColumn = traceTable.column_indexOfColumn(strings[16]);
			angleColumn = traceTable.column_indexOfColumn(strings[4]);
			progressMonitor.setPercentDone(0.0);
		}
		catch(Exception e)
		{
			// Exceptions are recorded but not rethrown, so a failed build leaves traceTable as it
			// was when the failure happened.
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Column names and messages used throughout by index; filled once by the static block below.
	 */
	private static final String[]	strings;

	//Decode the masked string table
	static
	{
		String[] encoded = new String[] {"","","","","","","","","","","","","","","","","",""};
		String[] decoded = new String[encoded.length];

		// Each character is XORed with one of five fixed keys chosen by its position modulo 5, and
		// the result is interned.
		for(int index = 0;index < encoded.length;index++)
		{
			char[] chars = encoded[index].toCharArray();

			for(int i = 0;i < chars.length;i++)
			{
				int key;

				switch(i % 5)
				{
				case 0:
					key = 80;
					break;
				case 1:
					key = 13;
					break;
				case 2:
					key = 57;
					break;
				case 3:
					key = 89;
					break;
				default:
					key = 119;
					break;
				}

				chars[i] = (char)(chars[i] ^ key);
			}

			decoded[index] = new String(chars).intern();
		}

		strings = decoded;
	}
}
