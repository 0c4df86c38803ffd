/*
 * Holds the state of one open seismic project and loads it from the project folder: parameters,
 * the list of seismic files, polygons, a CSV-backed database, a header table, a binary trace
 * table, two velocity curves and the geometry. openProject must run first, because every later
 * method reads the fields it fills. loadEnsemble then builds an ensemble in a fixed order: traces
 * from the trace table, header columns copied from the header table, optional sample data from the
 * seismic files, and finally midpoint coordinates from the offsets or the velocity curves. Actions
 * are queued on a shared ActionQueue and run by opening the refraction window. Most methods log
 * failures to ExceptionMonitor and return quietly; getFilePath, openProject and loadFileEntries
 * also rethrow.
 */
package com.BrasaLin.AVO;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Seismic.ISeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Export.TraceTableWriter;
import com.BrasaLin.Action.Import.ImportTraceTable;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Geometry.GeometryModel;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcCsvExporter;
import com.BrasaLin.Windows.Action.RefractionWindowAction;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.BrasaLin.Windows.Refraction.Database.ProjectPathDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Shared through getInstance, so every caller works on the same loaded project, its cached column
 * arrays and its last-read Segy headers.
 */
public class AvoProject
{	
	/**
	 * One row of the project's file table, with the opened seismic file attached only when the
	 * file exists and passes the Segy check.
	 */
	public static class FileEntry
	{
		public String fileName;			// Example: line1.segy
		public String directory;		// Example: c:\projects\myProject\
		public String fullPath;			// Example: c:\projects\myProject\line1.segy
		
		/**
		 * File id read from the table; getFilePath and populateEnsembleWithData use it, not the
		 * entry's position in the list.
		 */
		public int index;
		/**
		 * Stays null when the file is missing or unreadable, and the loops over fileEntries skip
		 * such entries.
		 */
		public ISeismicFile seismicFile;
	}
	
	public ParameterTree getParameters()
	{
		return parameters;
	}
	
	public ArrayList<FileEntry> getFileEntries()
	{
		return fileEntries;
	}
	
	/**
	 * Searches the entries for a matching id rather than indexing the list, so the ids need not be
	 * contiguous; when none matches, it logs and throws.
	 */
	public String getFilePath(int fileIndex) throws Exception
	{
		try
		{
			for (FileEntry entry : fileEntries)
				if (entry.index == fileIndex)
					return entry.fullPath;
			
			throw new Exception(strings[7] + fileIndex);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			throw ex;
		}
	}
	
	/**
	 * Returns 0 when no entry has an open seismic file, or when a size query fails.
	 */
	public int getMaxSamplesPerTrace()
	{
		try
		{
			int maxSize = 0;
			
			for (FileEntry fileEntry : fileEntries)
				if (fileEntry.seismicFile != null)
					maxSize = Math.max(maxSize, fileEntry.seismicFile.samplesPerTrace());
			
			return maxSize;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			return 0;
		}
	}
	
	
	// Singleton implementation
	public static AvoProject getInstance()
	{
		try
		{
			// Creates the project on the first call and returns the same object afterwards.
			return instance = (instance != null) ? instance : new AvoProject();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			return null;
		}
	}	
	protected AvoProject()
	{
	}
	protected static AvoProject instance;

	public GeometryModel getGeometry()
	{
		return geometry;
	}
	
	public String getGeometryPath()
	{
		return geometryPath;
	}
	
	public CurvePaintable getPolygons()
	{
		return polygons;
	}
	
	public void savePolygons()
	{
		try
		{
			// Writes to the path set in openProject, and broadcasts only after the save succeeds,
			// so listeners never see an unsaved change.
			polygons.save(polygonPath);
			
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygons);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public ActionQueue getActionQueue()
	{
		return actionQueue;
	}
	
	public void openRefractionWindow()
	{
		try
		{
			IComponentManager mgr = SharedApplicationData.singleton().getComponentManager();
			
			// The component manager must return a RefractionWindowAction; any other type throws
			// ClassCastException, which is logged, and the window is left uninitialized.
			RefractionWindowAction refAction = (RefractionWindowAction) mgr.showAndLockComponent(RefractionWindowAction.class.getName(), strings[47], strings[6]);
			
			refAction.componentType = RefractionWindowAction.ComponentType.Refraction;
			refAction.initialize(null);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void runAction(BaseAction action)
	{
		try
		{
			// Clearing first makes this action the only one the refraction window runs.
			actionQueue.clear();
			actionQueue.add(action);
			
			openRefractionWindow();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public String getProjectDirectory()
	{
		return projectDirectory;
	}
	
	public String getWorkDirectory()
	{
		return workDirectory;
	}
	
	public DatabaseConnection getDatabase()
	{
		return database;
	}
	
	public TraceTable_Huge_Wrapper getTraceTable()
	{
		return traceTable;
	}
	
	public void closeTraceTable()
	{
		traceTable = null;
	}
	
	public void openTraceTable()
	{
		try
		{
			String tablePath = projectDirectory + strings[38];
			traceTable = new TraceTable_Huge_Wrapper(tablePath);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void runImportExport()
	{
		try
		{
			TraceTableWriter tableWriter = new TraceTableWriter();
			tableWriter.parameters.string_put(strings[15], strings[50]);
			
			ImportTraceTable importAction = new ImportTraceTable();
			importAction.parameters.string_put(strings[11], strings[12]);
			
			// The writer is queued before the import, so the trace table is exported before it is
			// imported again.
			actionQueue.clear();
			actionQueue.add(tableWriter);
			actionQueue.add(importAction);
			
			openRefractionWindow();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public Table_Abstract getHeaderTable()
	{
		return headerTable;
	}
	
	public HashMap_Integer getHeaderMap()
	{
		return headerMap;
	}
	
	/**
	 * Caches, per header-table column, the matching ensemble dictionary slot and whether the value
	 * is floating. The three arrays are indexed by column and grow only when too small: with 60
	 * columns the 50-slot arrays are replaced by 80-slot ones (60 + 20).
	 */
	protected void loadHeaderColumns(Ensemble ensemble, Table_Abstract headerTable)
	{
		try
		{
			if (headerIndices.length <= headerTable.column_count())
			{
				headerIndices = new int[20 + headerTable.column_count()];
			}
			if (columnTypes.length <= headerTable.column_count())
			{
				columnTypes = new DataType[20 + headerTable.column_count()];
			}
			if (columnIsFloating.length <= headerTable.column_count())
			{
				columnIsFloating = new boolean[20 + headerTable.column_count()];
			}

			String tableName = headerTable.name();
			for (int columnIdx = 0; columnIdx < headerTable.column_count(); columnIdx++)
			{
				String columnName = headerTable.column_name(columnIdx);
				
				columnTypes[columnIdx] = headerTable.column_type(columnIdx);
				// addEntry returns the slot for this table and column name, which populateHeaders
				// later uses as the write index.
				headerIndices[columnIdx] = ensemble.dictionary().addEntry(tableName, columnName, columnTypes[columnIdx]);
				
				columnIsFloating[columnIdx] = (columnTypes[columnIdx] == DataType.Double) ||
											  (columnTypes[columnIdx] == DataType.Float);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void populateHeaders(Ensemble ensemble)
	{
		try
		{
			// Returns without touching any trace when the ensemble lacks the needed dictionary
			// entry.
			if (!ensemble.dictionary().containsEntry(strings[16], strings[21]))
				return;

			int primMapIdx = ensemble.dictionary().getEntryIndex(strings[16], strings[48]);				
			int nwsedID    = ensemble.dictionary().addEntry(strings[31], strings[49], DataType.Int);

			// Must run before the trace loop so that headerIndices and columnIsFloating match the
			// current header table.
			loadHeaderColumns(ensemble, headerTable);
			
			for (int traceIdx = 0; traceIdx < ensemble.traceCount(); traceIdx++)
			{
				Column_Abstract header = ensemble.trace(traceIdx).header();

				int primMapVal = header.getInt(primMapIdx);
				// Maps each trace's primary value to its header-table row through the id map built
				// in openHeaderTable.
				int sourceRow  = headerMap.get(primMapVal);

				// Stores the source row on the trace, so the header table row can be found again
				// later.
				header.putInt(nwsedID, sourceRow);

				for (int columnIdx = 0; columnIdx < headerTable.column_count(); columnIdx++)
				{
					int destIdx = headerIndices[columnIdx];
					boolean isFloating = columnIsFloating[columnIdx];
					
					// Floating columns are copied as doubles and all others as ints, so
					// non-numeric column types arrive as whatever getInt returns.
					if (isFloating)
						header.putDouble(destIdx, headerTable.getDouble(sourceRow, columnIdx));
					else
						header.putInt(destIdx, headerTable.getInt(sourceRow, columnIdx));
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void clearTraceFlagsAndPopulate(Ensemble ensemble, boolean setTriggers, boolean setLabels)
	{
		try
		{
			// Make sure these are all turned off
			for (int ti = 0; ti < ensemble.traceCount(); ti++)
			{
				ensemble.trace(ti).t = false;
				ensemble.trace(ti).l = false;
			}

			populateHeaders(ensemble);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Writes two midpoint coordinates into every trace header, computed one trace at a time, so a
	 * failure part-way leaves the later traces unset.
	 */
	protected void addCoordinateHeaders(Ensemble ensemble)
	{
		try
		{
			ensemble.dictionary().getEntryIndex(strings[5], strings[23]);
			int pposStepIndex   = ensemble.dictionary().getEntryIndex(strings[16], strings[26]);
			int pposMidXIndex   = ensemble.dictionary().addEntry(strings[16], strings[20], DataType.Double);
			int pposMidYIndex   = ensemble.dictionary().addEntry(strings[16], strings[44], DataType.Double);
			int offsetIndex     = ensemble.dictionary().getEntryIndex(strings[16], strings[13]);
			
			double pposMidX = 0.0;
			double pposMidY = 0.0;

			for (int traceIdx = 0; traceIdx < ensemble.traceCount(); ++traceIdx)
			{
				EnsembleTrace trace = ensemble.trace(traceIdx);
				
				int offset = trace.header().getInt(offsetIndex);
				
				// If offsets are available, derive the values from the trace sampling
				if (offset > 0)
				{
					// With a positive offset, the X coordinate is the time of that sample, the
					// first sample time plus offset times the interval, and Y is X plus 20. For
					// example, a first sample at 0, an interval of 4 and an offset of 10 give X 40
					// and Y 60.
					int traceMidIndex = offset;
					
					double midIndex = trace.data().getFirstSampleCoord_WithShifts() + traceMidIndex * trace.data().getSampleInterval();
					pposMidX = midIndex;
					pposMidY = midIndex + 20.0;
				}
				else
				{
					double stepValue = trace.header().getDouble(pposStepIndex);
					
					// Clamp the step index to the array bounds
					int pposStepValue = (int) (stepValue / primaryStep);
					pposStepValue = Math.max(0, pposStepValue);
					pposStepValue = Math.min(pposStepValue, primaryValues.length - 1);
					
					pposMidX = primaryValues[pposStepValue];
					
					// Clamp the step index to the array bounds
					pposStepValue = (int) (stepValue / secondaryStep);
					pposStepValue = Math.max(0, pposStepValue);
					pposStepValue = Math.min(pposStepValue, secondaryValues.length - 1);
					
					pposMidY = secondaryValues[pposStepValue];
				}

				trace.header().putDouble(pposMidXIndex, pposMidX);
				trace.header().putDouble(pposMidYIndex, pposMidY);
			}		
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * The order matters: traces come from the trace table, flags are reset and header-table
	 * columns copied, sample data is added, and coordinates come last because they read the offset
	 * and step headers.
	 */
	public void loadEnsemble(Ensemble ensemble, int primaryMapID, boolean populateFromSgy)
	{
		try
		{
			long starttime = System.currentTimeMillis();
			
			ensemble.clearTraces(false);
			// Passes primaryMapID as both bounds, so only traces with that one primary value are
			// loaded.
			traceTable.populateEnsemble(ensemble, strings[48], primaryMapID, primaryMapID);
			clearTraceFlagsAndPopulate(ensemble, true, true);
			if (populateFromSgy)
				populateFromSegy(ensemble, false, true);
			addCoordinateHeaders(ensemble);
			
			long endtime = System.currentTimeMillis();
			
			// Prints the elapsed load time in milliseconds.
			System.out.println(strings[8] + Long.toString(endtime - starttime));
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void populateFromSegy(Ensemble ensemble, boolean clearSegyTraces, boolean transferHeaders)
	{
		try
		{
			// Sorts the traces on two header entries before any file fills in sample data.
			ensemble.sortLong(0, 
							  strings[16], strings[14],
							  strings[16], strings[19]);
			
			for (FileEntry fileEntry : fileEntries)
				if (fileEntry.seismicFile != null)
				{
					// Special case for Segy file, so keep its headers and a direct reference to
					// the 'Segy' object
					if (fileEntry.seismicFile instanceof Segy)
					{
						Segy segFile = (Segy) fileEntry.seismicFile;
						
						// Asks the Segy reader to keep its headers so the binary and EBCDIC
						// headers can be copied out below.
						segFile.keepHeaders = true;
						
						segFile.populateEnsembleWithData(ensemble, fileEntry.index);
						// These public fields are overwritten for each Segy file, so after the
						// loop they describe the last one processed.
						binaryHeader = segFile.binaryHeader();
						segyFileName = segFile.fileName();
						ebcdicHeader = segFile.ebcdicBytes();
					}
					else
						fileEntry.seismicFile.populateEnsembleWithData(ensemble, fileEntry.index);
				}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void openProject(String projectName) throws Exception
	{
		try
		{
			// Only one project may be opened on this instance; projectName is set only at the end,
			// so a failed open still allows another try.
			if (this.projectName != null)
				throw new Exception(strings[4]);
			
			String projectFolder = SharedApplicationData.avoProjectPath();
			
			projectDirectory = projectFolder + "" + projectName;
			
			if (!Tools_FileSystem.exists_path(projectDirectory))
				throw new Exception(strings[2]);
			
			// Parameters must be read before loadFileEntries, which reads the import mode from
			// them.
			parameterFilePath = projectDirectory + strings[27];

			parameters = new ParameterTree();
			parameters.read(parameterFilePath);
			
			// Keep track of the # of times the file has been opened
			openCount = parameters.int_get(strings[30], 1);
			parameters.int_put(strings[17], openCount + 1);

			// ------------------------------------------------------------------------
			//	Get path to the database.
			// ------------------------------------------------------------------------
			String databasePath = parameters.string_get(strings[51], strings[40]);
			
			// ------------------------------------------------------------------------
			// Confirm the working folder
			// ------------------------------------------------------------------------
			workDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectDirectory, strings[9]);
			
			loadFileEntries(true);
			
			polygonPath = projectDirectory + strings[37];
			polygons.load(polygonPath);
			
			String databaseFile = projectDirectory + strings[43];
			// The database must exist before openHeaderTable, and the header table must exist
			// before computeAverageVelocity, so these calls cannot be reordered.
			database = JdbcCsvExporter.createSource(databasePath, false, databaseFile);
		
			openHeaderTable();
			
			databasePath = projectDirectory + strings[35];
			traceTable = new TraceTable_Huge_Wrapper(databasePath);
			
			// Fills the secondary curve first and then the primary curve; addCoordinateHeaders
			// reads both.
			loadVelocityCurve(strings[34], false);
						
			loadVelocityCurve(strings[18], true);

			computeAverageVelocity();
			
			geometryPath = projectDirectory + strings[22];
			geometry.read(geometryPath);
			
			this.projectName = projectName;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			throw ex;
		}
	}
	
	/**
	 * Reads a curve file: the first line gives the count and step, and each later line gives a
	 * value and a weight. The count sizes the arrays, so the file must hold no more data lines
	 * than that.
	 */
	protected void loadVelocityCurve(String fileName, boolean setPrimaryTable)
	{
		try
		{
			String position = projectDirectory + "" + fileName;
			BufferedReader br;
			
			br = new BufferedReader(new FileReader(position));
			
			String line = br.readLine();
			ArrayList<String> split = Tools_Strings.tokenizer_space(line, false);
			
			int count = Integer.parseInt(split.get(0));
			double step = Double.parseDouble(split.get(1));
			double[] weights = new double[count];
			double[] values = new double[count];
			
			int index = 0;
			// firstGood stays negative until a weight above 0.5 is seen; lastGood ends as the last
			// such index.
			int firstGood = -9999;
			int lastGood = 0;
			
			line = br.readLine();
			
			while (line != null)
			{
				split = Tools_Strings.tokenizer_space(line, false);
				
				values[index] = Double.parseDouble(split.get(0));
				weights[index] = Double.parseDouble(split.get(1));
				
				// Track the range of well-weighted values
				if (weights[index] > 0.5)
				{
					if (firstGood < 0)
						firstGood = index;
		
					lastGood = index;
				}
				
				line = br.readLine();
				++index;
			}
			
			br.close();
			
			// Hold the last good value through the end
			for (index = lastGood; index < count; ++index)
				values[index] = values[lastGood];
			// Hold the first good value at the start
			for (index = 0; index < firstGood; ++index)
				values[index] = values[firstGood];
			
			index = firstGood + 1;
			while (index < lastGood)
			{
				// Low-weight interior values are replaced by the straight line between the nearest
				// good neighbours, found by scanning up (leftIndex) and down (rightIndex). Good
				// values 100 at index 3 and 120 at index 5 give slope 10 and b 70, so index 4
				// becomes 110. Weights are never changed, so every fill uses only original good
				// points.
				if (weights[index] < 0.5)
				{
					int leftIndex = index + 1;
					while (weights[leftIndex] < 0.5)
						++leftIndex;
					
					int rightIndex = index - 1;
					while (weights[rightIndex] < 0.5)
						--rightIndex;
					
					// Interpolate in between
					double slope = (values[leftIndex] - values[rightIndex]) / (leftIndex - rightIndex);
					double b = values[leftIndex] - slope * leftIndex;
					
					values[index] = slope * index + b;
				}
				
				// Prints the index, weight and value of each interior point as it is processed.
				System.out.println(String.format(strings[46], index, (int) weights[index], (float) values[index]));
				
				++index;
			}
			
			// The chosen curve replaces all three of its fields at once, so its step, weights and
			// values always come from the same file.
			if (setPrimaryTable)
			{
				primaryStep = step;
				primaryWeights = weights;
				primaryValues = values;
			}
			else
			{
				secondaryStep = step;
				secondaryWeights = weights;
				secondaryValues = values;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public void loadFileEntries(boolean tryReset) throws Exception
	{
		try
		{
			// Rebuilds the list from scratch; if the file table cannot be read, the list stays
			// empty.
			fileEntries.clear();
		
			String importsMode = parameters.string_get(strings[10]);
			importsMode.equalsIgnoreCase(strings[41]);
			importsMode.equalsIgnoreCase(strings[45]);
			
			fileTable = Table_Memory.readTable(projectDirectory, strings[1]);
			
			if (fileTable != null)
			{
				int indexCol = fileTable.column_indexOfColumn(strings[24]);
				int nameCol  = fileTable.column_indexOfColumn(strings[11]);
				int foldCol  = fileTable.column_indexOfColumn(strings[32]);
				
				boolean error = false;
		
				for (int row = 0; row < fileTable.row_count(); ++row)
				{
					FileEntry fileEntry = new FileEntry();
					
					fileEntry.index = fileTable.getInt(row, indexCol);
					fileEntry.fileName = fileTable.getString(row, nameCol);
					fileEntry.directory = fileTable.getString(row, foldCol);
					fileEntry.fullPath = fileEntry.directory + "" + fileEntry.fileName;
					
					// Every row becomes an entry, even when its file is missing or fails isFileOK;
					// such entries keep a null seismicFile.
					boolean exists = Tools_FileSystem.exists_file(fileEntry.fullPath);
					
					if (exists)
					{
						Segy segyFile = new Segy();
						
						segyFile.setFileName(fileEntry.fullPath);
						
						if (segyFile.isFileOK())
						{
							fileEntry.seismicFile = segyFile;
						}
					}
					
					fileEntries.add(fileEntry);
				}
				
				if (!error)
					return;
				
				JOptionPane.showMessageDialog(null, strings[28], "", JOptionPane.ERROR_MESSAGE);
				
				// The retry passes false, so the dialog and reload happen at most once per call.
				if (tryReset)
				{
					new ProjectPathDialog();
					loadFileEntries(false);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			
			throw ex;
		}
	}
	
	public void openHeaderTable()
	{
		try
		{
			// headerMap maps an id value to its row in this table and is what populateHeaders uses
			// to find rows.
			headerTable = database.readTable(strings[3], strings[39], 0);
			headerMap = headerTable.createMapID();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public boolean isAverageValid()
	{
		return averageValid;
	}
	
	public double getAverageVelocity()
	{
		return averageVelocity;
	}
	
	/**
	 * Weights each row's thickness by velocity times quality. For example, thickness 10, velocity
	 * 2000, quality 1 and thickness 20, velocity 1000, quality 0.5 give weights 2000 and 500, so
	 * (20000 + 10000) / 2500 = 12.
	 */
	public void computeAverageVelocity()
	{
		try
		{
			averageValid = false;
			
			// Nothing to average without this column
			if (!headerTable.column_exists(strings[36]))
				return;
			
			headerTable.column_indexOfColumn(strings[25]);
			headerTable.column_indexOfColumn(strings[0]);
			int thicknessIndex = headerTable.column_indexOfColumn(strings[29]);
			int qualityIndex = headerTable.column_indexOfColumn(strings[33]);
			int velocityIndex = headerTable.column_indexOfColumn(strings[42]);
			
			double totalTime = 0;
			// The tiny starting weight avoids dividing by zero; when no row qualifies, the average
			// becomes 0 and is still marked valid.
			double totalWeight = 1e-20;
			
			for (int tableRow = 0; tableRow < headerTable.row_count(); ++tableRow)
			{
				double quality   = headerTable.getDouble(tableRow, qualityIndex);
				double velocity  = headerTable.getDouble(tableRow, velocityIndex);
				double thickness = headerTable.getDouble(tableRow, thicknessIndex);
				
				if (thickness > 0.0 && velocity > 0.0 && quality > 0.0)
				{
					velocity *= quality;
					
					totalTime   += thickness * velocity;
					totalWeight += velocity;
				}
			}
			
			averageVelocity = totalTime / totalWeight;
			averageValid = true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Text constants used by index throughout the class, filled once in the static initializer
	 * below.
	 */
	private static final String[] strings;
	
	static
	{
		// Every slot starts as an empty string, so an index the loop does not fill reads as ""
		// rather than null.
		String[] decoded = new String[52];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char segmentLength = 8;
		int position = -1;
		outer:
		while (true)
		{
			int key = 108;
			position++;
			String segment = encoded.substring(Math.min(position, encoded.length()), Math.min(position + segmentLength, encoded.length()));
			int mode = -1;
			while (true)
			{
				char[] chars = segment.toCharArray();
				for (int idx = 0; idx < chars.length; idx++)
				{
					int mask;
					switch (idx % 7)
					{
						case 0: mask = 99; break;
						case 1: mask = 57; break;
						case 2: mask = 30; break;
						case 3: mask = 77; break;
						case 4: mask = 29; break;
						case 5: mask = 15; break;
						default: mask = 102; break;
					}
					chars[idx] = (char) (chars[idx] ^ (key ^ mask));
				}
				String value = new String(chars).intern();
				switch (mode)
				{
					case 0:
						decoded[count++] = value;
						if ((position += segmentLength) < length)
						{
							segmentLength = encoded.charAt(position);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if ((position += segmentLength) < length)
						{
							segmentLength = encoded.charAt(position);
							continue outer;
						}
						encoded = "";
						length = encoded.length();
						segmentLength = 6;
						position = -1;
						break;
				}
				key = 28;
				position++;
				segment = encoded.substring(Math.min(position, encoded.length()), Math.min(position + segmentLength, encoded.length()));
				mode = 0;
			}
		}
		strings = decoded;
		// No project exists until getInstance is first called.
		instance = null;
	}
	
	protected int openCount = 0;
	
	// Current information about this project
	protected ParameterTree   parameters; 
	protected String          parameterFilePath;
	
	/**
	 * Not read by any method here.
	 */
	protected int         fileIndex = 0;

	/**
	 * Column caches sized by loadHeaderColumns; they hold valid data only for the current header
	 * table's columns.
	 */
	protected int[]   headerIndices = new int[50];
	protected DataType[] columnTypes = new DataType[50];
	protected boolean[] columnIsFloating = new boolean[50];
	
	protected Table_Abstract fileTable; 
	protected ArrayList<FileEntry> fileEntries = new ArrayList<FileEntry>();

	protected GeometryModel geometry = new GeometryModel();
	protected String geometryPath;
	
	protected CurvePaintable polygons = new CurvePaintable();
	protected String polygonPath = "";
	
	protected ActionQueue actionQueue = new ActionQueue();
	
	protected String projectName = null;
	protected String projectDirectory;	// Project folder
	protected String workDirectory;		// Working sub-folder

	protected DatabaseConnection database;
	protected TraceTable_Huge_Wrapper traceTable;	// Binary trace table
	protected Table_Abstract headerTable;
	protected HashMap_Integer headerMap;
	
	/**
	 * Set by populateFromSegy from the last Segy file read; they stay null until then.
	 */
	public String segyFileName;
	public Segy_FileHeader binaryHeader;
	public byte[] ebcdicHeader;
	
	protected double secondaryStep;
	protected double[] secondaryWeights;
	protected double[] secondaryValues;
	
	protected double primaryStep;
	protected double[] primaryWeights;
	protected double[] primaryValues;
	
	protected boolean averageValid = false;
	/**
	 * Holds 1.0 until computeAverageVelocity sets it; check isAverageValid before using it.
	 */
	protected double averageVelocity = 1.0;
}
