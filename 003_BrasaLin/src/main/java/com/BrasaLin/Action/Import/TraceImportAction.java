/*
 * Imports text trace files into in-memory tables and writes them out as a project folder holding a
 * file database, a trace store, grid settings and a parameter file. execute validates the
 * parameters in a fixed order, builds the tables, then calls loadTraceFile once per input path. In
 * each file, point lines add rows to the point table, and value lines add rows to the node and
 * sample tables. Sample rows are streamed in batches to a trace writer, while point, node and file
 * rows stay in memory until they are uploaded over a database connection and extended with extra
 * columns. Running counters and the last point's id and position are fields shared by every call
 * to loadTraceFile.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.MemoryMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcExportHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each step that can fail records the exception where there is one, sets failureReason and failed,
 * and returns false, so execute can stop at the first failing step.
 */
public class TraceImportAction extends BaseAction
{
	// form info
	protected String baseDirectory = "";
	protected String projectName = "";
	/**
	 * Set first by checkOutputPaths for its existence check, then replaced in execute by the
	 * directory that confirmSubDirectoryExists returns.
	 */
	protected String outputDirectory = "";
	/**
	 * Set in createTables to the folder the trace writer fills, and reopened there after appending
	 * ends.
	 */
	protected String traceDirectory = "";
	protected ArrayList<String> inputFiles = null;
	/**
	 * After readGridSize this holds one of only two names, because any unaccepted value is
	 * replaced.
	 */
	protected String gridSizeName = "";
	protected String modeName = "";
	/**
	 * Bin size is set in readGridSize, and the grid is then used to bin every sample's midpoint
	 * and saved with the project.
	 */
	protected Grid3D_Conversion grid = new Grid3D_Conversion();
	
	// table info
	protected Table_Abstract pointTable = new Table_Memory();
	protected HashMap_Integer cellIndex = new HashMap_Integer();
	/**
	 * Column indices are the values column_append returned in createTables, so they are valid only
	 * after that method has run.
	 */
	protected int pointIdColumn;
	protected int pointIndexColumn;
	protected int pointGroupColumn;
	protected int pointFlagColumn;
	protected int pointXColumn;
	protected int pointYColumn;
	protected int value1Column;
	protected int value2Column;
	protected int value3Column;
	
	protected Table_Abstract nodeTable = new Table_Memory();
	/**
	 * Maps a node id to its row in nodeTable, so each node id gets one row, taken from its first
	 * value line.
	 */
	protected HashMap_Integer nodeIndex = new HashMap_Integer();
	protected int nodeIdColumn;
	protected int nodeNumColumn;
	protected int nodeFlagColumn;
	protected int nodeFlag2Column;
	protected int nodeXColumn;
	protected int nodeYColumn;
	protected int nodeZColumn;
	
	protected Table_Abstract fileTable = new Table_Memory();
	protected int fileIndexColumn;
	protected int fileNameColumn;
	protected int fileDirColumn;
	
	protected Table_Abstract sampleTable = new Table_Memory();
	protected int sampleIdColumn;
	protected int sampleSeqColumn;
	protected int sampleFileColumn;
	protected int samplePointColumn;
	protected int sampleNodeColumn;
	protected int sampleGridXColumn;
	protected int sampleGridYColumn;
	protected int sampleValueColumn;
	/**
	 * Counts every sample row across all files, unlike the batch in sampleTable, which is cleared
	 * as it is flushed.
	 */
	protected long sampleCount = 0;
	
	// trace handler
	protected TraceTable_Huge traceWriter;
	/**
	 * Written by each point line and read by the value lines after it; execute resets these only
	 * once, so they carry from the end of one file into the next.
	 */
	protected int lastPointId;
	protected double lastX;
	protected double lastY;

	// running ids for files, samples and points
	protected int fileCounter = 999;
	protected int sampleCounter = 999;
	protected int pointCounter = 999;
	
	/**
	 * Only sets the action name and buffer size; all real setup happens in execute.
	 */
	public TraceImportAction()
	{
		actionName = stringTable4[45];
		bufferSize = 1024;
	}
	
	@Override
	protected void onParametersLoaded()
	{
		// by default, do nothing - may be overridden in derived actions
	}
	
	/*
	 * Table Management
	 */
	
	protected boolean createTables()
	{
		try
		{
			// build file table
			fileTable.setName(stringTable4[33]);
			fileIndexColumn = fileTable.column_append(stringTable4[22], DataType.Int);
			fileNameColumn = fileTable.column_append(stringTable4[24], DataType.Text);
			fileDirColumn = fileTable.column_append(stringTable4[12], DataType.Text);

			// build sample table
			sampleTable.setName(stringTable4[44]);
			sampleIdColumn = sampleTable.column_append(stringTable4[20], DataType.Int);
			sampleSeqColumn = sampleTable.column_append(stringTable4[66], DataType.Int);
			sampleFileColumn = sampleTable.column_append(stringTable4[9], DataType.Int);
			samplePointColumn = sampleTable.column_append(stringTable4[83], DataType.Int);
			sampleNodeColumn = sampleTable.column_append(stringTable4[92], DataType.Int);
			sampleGridXColumn = sampleTable.column_append(stringTable4[21], DataType.Int);
			sampleGridYColumn = sampleTable.column_append(stringTable4[25], DataType.Int);
			sampleValueColumn = sampleTable.column_append(stringTable4[37], DataType.Float);

			// create the trace folder and trace writer
			traceDirectory = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, stringTable4[10]);
			traceWriter = new TraceTable_Huge(traceDirectory, stringTable4[3], sampleTable, 8);

			// build node table
			nodeTable.setName(stringTable4[71]);
			nodeIdColumn = nodeTable.column_append(stringTable4[29], DataType.Int);
			nodeNumColumn = nodeTable.column_append(stringTable4[55], DataType.Int);
			nodeFlagColumn = nodeTable.column_append(stringTable4[96], DataType.Int);
			nodeFlag2Column = nodeTable.column_append(stringTable4[38], DataType.Int);
			nodeXColumn = nodeTable.column_append(stringTable4[43], DataType.Double);
			nodeYColumn = nodeTable.column_append(stringTable4[80], DataType.Double);
			nodeZColumn = nodeTable.column_append(stringTable4[67], DataType.Double);

			// build point table
			pointTable.setName(stringTable4[48]);
			pointIdColumn = pointTable.column_append(stringTable4[100], DataType.Int);
			pointIndexColumn = pointTable.column_append(stringTable4[40], DataType.Int);
			pointGroupColumn = pointTable.column_append(stringTable4[13], DataType.Int);
			pointFlagColumn = pointTable.column_append(stringTable4[69], DataType.Int);
			pointXColumn = pointTable.column_append(stringTable4[43], DataType.Double);
			pointYColumn = pointTable.column_append(stringTable4[80], DataType.Double);
			value1Column = pointTable.column_append(stringTable4[67], DataType.Double);
			value2Column = pointTable.column_append(stringTable4[87], DataType.Double);
			value3Column = pointTable.column_append(stringTable4[89], DataType.Double);

			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}
	
	/*
	 * Control Inputs
	 */

	protected boolean readMode()
	{
		// Fails when the mode parameter is absent; a value other than the one accepted form,
		// matched without regard to case, becomes the default name, so modeName always ends as one
		// of two strings.
		try
		{
			if (!parameters.string_exists(stringTable4[50]))
			{
				failureReason = stringTable4[72];
				failed = true;
				return false;
			}
			else
			{
				try
				{
					modeName = parameters.string_get(stringTable4[88]);
					if (!modeName.equalsIgnoreCase(stringTable4[54]))
						modeName = stringTable4[73];
				}
				catch (Exception ex)
				{
					throw ex;
				}
				return true;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Normalises the grid size name in the same way as readMode, then sets square bins of the size
	 * that Pecos.gridSize returns for that name.
	 */
	protected boolean readGridSize()
	{
		double size = 0;

		try
		{
			if (!parameters.string_exists(stringTable4[7]))
			{
				failureReason = stringTable4[62];
				failed = true;
				return false;
			}
			else
			{
				try
				{
					gridSizeName = parameters.string_get(stringTable4[7]);
					if (!gridSizeName.equalsIgnoreCase(stringTable4[79]))
						gridSizeName = stringTable4[31];
				}
				catch (Exception ex)
				{
					throw ex;
				}
				
				size = Pecos.gridSize(gridSizeName);
				grid.setBinSize(size, size);
				return true;
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Succeeds only when the list parameter exists and holds at least one path; the paths are not
	 * checked here, because loadTraceFile skips any path that is not a file.
	 */
	protected boolean readInputFiles()
	{
		try
		{
			if (!parameters.stringList_exists(stringTable4[93]))
			{
				failureReason = stringTable4[39];
				failed = true;
				return false;
			}

			inputFiles = parameters.stringList_get(stringTable4[93]);

			if (inputFiles.size() >= 1)
				return true;

			failureReason = stringTable4[30];
			failed = true;
			return false;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}
	
	/**
	 * Depends on projectName, so it must run after readProjectName. It refuses to build into an
	 * existing project: it fails when the base directory is missing, or when either the output
	 * directory or the bare project directory already exists.
	 */
	protected boolean checkOutputPaths()
	{
		String traceDirPath = "";

		try
		{
			if (!parameters.string_exists(stringTable4[74]))
			{
				failureReason = stringTable4[68];
				failed = true;
				return false;
			}

			baseDirectory = parameters.string_get(stringTable4[84]);

			if (!Tools_FileSystem.exists_path(baseDirectory))
			{
				failureReason = stringTable4[97];
				failed = true;
				return false;
			}

			// The empty string adds no separator, so the base path joins the project name
			// directly; for example, "/data/" and "alpha" give "/data/alpha".
			traceDirPath = baseDirectory + "" + projectName;
			outputDirectory = baseDirectory + "" + projectName + stringTable4[8];

			if (Tools_FileSystem.exists_path(outputDirectory))
			{
				failureReason = stringTable4[5];
				failed = true;
				return false;
			}

			if (Tools_FileSystem.exists_path(traceDirPath))
			{
				failureReason = stringTable4[99];
				failed = true;
				return false;
			}

			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}

	protected boolean readProjectName()
	{
		try
		{
			if (!parameters.string_exists(stringTable4[28]))
			{
				failureReason = stringTable4[58];
				failed = true;
				return false;
			}

			projectName = parameters.string_get(stringTable4[57]);

			// Names of zero or one character are rejected: "a" fails and "ab" passes.
			if (projectName.length() <= 1)
			{
				failureReason = stringTable4[17];
				failed = true;
				return false;
			}

			return true;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}
	
	/*
	 * Printing / Exporting
	 */
	
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		int iniCount = 1000;
		String outputPath = "";
		String dataDir = "";
		String backupDir = "";
		String backupFile = "";
		Date d = null;
		String ds = "";
		long st = 0;
		long et = 0;
		// The database type picks the connection's file handler and is stored in the saved
		// parameters.
		String databaseType = stringTable4[75];
		DatabaseConnection connection = null;
		ParameterTree pt = null;
		
		try
		{
			// The readers run in this order because checkOutputPaths reads projectName, and the
			// directories must pass their checks before any directory is created.
			if (!readGridSize())
				return false;
			
			if (!readMode())
				return false;
			
			if (!readInputFiles())
				return false;
	
			if (!readProjectName())
				return false;
			
			if (!checkOutputPaths())
				return false;
			
			outputPath = projectName + stringTable4[70];
			// Creates the output folder now that the paths are known to be free; createTables then
			// places the trace folder inside it.
			outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(baseDirectory, outputPath);

			// create table handlers
			if (!createTables())
				return false;

			// read each input file into the tables
			lastPointId = -999999;
			// These sentinels mark that no point line has been read yet. A value line before any
			// point gets lastPointId -999999, and its midpoint is taken against (-999999,
			// -999999).
			lastX = -999999;
			lastY = -999999;
			iniCount = 1000;
			for (String path : inputFiles)
			{
				// Once initialized is true, the remaining paths are skipped; loadTraceFile checks
				// the same flag on every line.
				if (!initialized)
				{
					System.out.println(stringTable4[81] + path);
					// iniCount advances for every path, but fileCounter advances only for files
					// that exist, so the two differ once a path is skipped. With paths A (missing)
					// and B, B's points get group 1001 while its samples and file row get 1000.
					loadTraceFile(iniCount++, path, monitor);
				}
			}
			
			System.out.println(stringTable4[2]);
			MemoryMonitor.singleton().print_runtime("");
			// Appending ends only after all files are read, because loadTraceFile appends batches
			// to this one writer for every file.
			traceWriter.finishedAppending(null);
			traceWriter = null;

			monitor.setMessage_Level1(stringTable4[41]);
			System.out.println(stringTable4[94]);
			MemoryMonitor.singleton().print_runtime("");

			// open the finished trace table
			// discard wrapper here - do not use outside of this scope!
			new TraceTable_Huge_Wrapper(traceDirectory);

			// create directory to store the database.
			monitor.setMessage_Level1(stringTable4[23]);

			dataDir = Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, stringTable4[63]);
			backupDir = Tools_FileSystem.confirmSubDirectoryExists(dataDir, stringTable4[56]);
			
			// The file table is saved to the output folder and is also uploaded to the database
			// below.
			fileTable.saveToPath(outputDirectory);
			backupFile = backupDir + stringTable4[6];

			// create database connection
			connection = JdbcExportHelper.createFileHandler(databaseType, false, backupFile);

			// The timing covers creating and inserting the point, node and file tables.
			st = System.currentTimeMillis();

			// create the table structures and upload the data to tables
			// Create the point table.
			System.out.println(stringTable4[18]);
			MemoryMonitor.singleton().print_runtime("");
			connection.createTable(pointTable);
			connection.insertTable(pointTable, 0);

			// create and upload the node table.
			System.out.println(stringTable4[34]);
			MemoryMonitor.singleton().print_runtime("");
			connection.createTable(nodeTable);
			connection.insertTable(nodeTable, 0);

			// create and upload the file table.
			connection.createTable(fileTable);
			connection.insertTable(fileTable, 0);
			
			et = System.currentTimeMillis();
			System.out.println(stringTable4[95] + Long.toString(et - st));

			// add columns and run the matching statements
			connection.addColumn(stringTable4[53], stringTable4[98], DataType.Bool);
			// Columns are added to the uploaded tables, and each is followed by a statement
			// formatted from the string table. These run after all three inserts, so they see the
			// complete data.
			connection.execute(String.format(stringTable4[61], stringTable4[20]));

			connection.addColumn(stringTable4[51], stringTable4[20], DataType.Bool);
			connection.execute(String.format(stringTable4[47], stringTable4[20]));

			connection.addColumn(stringTable4[48], stringTable4[90], DataType.Double);
			connection.execute(String.format(stringTable4[60], stringTable4[59], stringTable4[76]));

			connection.addColumn(stringTable4[48], stringTable4[36], DataType.Double);
			connection.execute(String.format(stringTable4[0], stringTable4[4], stringTable4[78]));

			connection.addColumn(stringTable4[48], stringTable4[65], DataType.Double);
			connection.execute(String.format(stringTable4[0], stringTable4[77], stringTable4[46]));

			connection.addColumn(stringTable4[71], stringTable4[59], DataType.Double);
			connection.execute(String.format(stringTable4[32], stringTable4[59], stringTable4[67]));

			connection.addColumn(stringTable4[71], stringTable4[4], DataType.Double);
			connection.execute(String.format(stringTable4[14], stringTable4[4], stringTable4[43]));

			connection.addColumn(stringTable4[71], stringTable4[77], DataType.Double);
			connection.execute(String.format(stringTable4[14], stringTable4[77], stringTable4[80]));

			// save the grid parameters
			backupFile = outputDirectory + stringTable4[86];
			// The grid is saved with the bin size chosen in readGridSize.
			grid.save(backupFile);

			//place the settings into a parameter tree and save them
			pt = new ParameterTree();
			d = new Date();
			ds = d.toString();

			// store the settings
			pt.string_put(stringTable4[49], databaseType);
			pt.string_put(stringTable4[26], gridSizeName);
			pt.string_put(stringTable4[88], modeName);
			pt.bool_put(stringTable4[64], false);
			pt.bool_put(stringTable4[85], true);
			pt.bool_put(stringTable4[91], true);

			// store the table counts and date
			pt.int_put(stringTable4[16], pointTable.row_count());
			// The row counts come from the in-memory tables, which still hold every point and node
			// row, whereas sampleTable has been cleared; the sample total therefore comes from
			// sampleCount.
			pt.int_put(stringTable4[52], nodeTable.row_count());
			pt.long_put(stringTable4[19], sampleCount);
			pt.string_put(stringTable4[15], stringTable4[82]);
			pt.string_put(stringTable4[42], ds);

			// save parameters
			backupFile = outputDirectory + stringTable4[35];
			pt.save(backupFile);

			// close the data file.
			connection.close();

			// clean memory and return true
			connection = null;
			// The connection is dropped only after it is closed, and the tables stay held by this
			// action's fields.
			System.gc();
			
			return true;
		}
		catch (Exception ex)
		{
			// Any exception from a later step, such as the database or a save, lands here and
			// marks the whole action failed.
			ExceptionMonitor.add(ex);
			failureReason = ex.getMessage();
			failed = true;
			return false;
		}
	}

	/**
	 * Reads one trace file line by line. Only lines whose first token matches one of two keywords,
	 * ignoring case, and that have enough tokens are used; all other lines are skipped. A missing
	 * file is skipped without adding a file row.
	 */
	protected void loadTraceFile(int fileIndex, String fullPath, IProgressMonitor monitor)
	{
		File file;
		String path = "";
		BufferedReader reader;
		String lineString = "";
		ArrayList<String> tokens;
		String pointKeyword;
		String valueKeyword;
		int pointId = 0;
		int nodeId = 0;
		double x = 0.5;
		double y = 0.5;
		double z = 0.5;
		double xSum = 0;
		double ySum = 0;
		double value = 0.0;
		double v0 = 0.0;
		double v1 = 0.0;
		int i = 0;
		int j = 0;
		int r = 0;
		
		try
		{
			// exit if file doesnt exist
			if (!Tools_FileSystem.exists_file(fullPath))
				return;

			// The converted path supplies the name and parent stored in the file row, while the
			// reader opens the path exactly as given.
			path = Tools_FileSystem.convertToUnixFileName(fullPath);
			file = new File(path);
			
			// create file entry
			fileCounter++;
			r = fileTable.row_increment();
			fileTable.putInt(r, fileIndexColumn, fileCounter);
			fileTable.putString(r, fileNameColumn, file.getName());
			fileTable.putString(r, fileDirColumn, file.getParent());

			pointKeyword = stringTable4[1];
			valueKeyword = stringTable4[27];

			reader = new BufferedReader(new FileReader(fullPath));

			lineString = reader.readLine();
			
			// loop through lines
			while ((lineString != null) && !initialized)
			{
				// split into tokens
				tokens = Tools_Strings.tokenizer(lineString);

				// if the line defines a point segment
				if ((tokens.size() >= 7) && (tokens.get(0).equalsIgnoreCase(pointKeyword)))
				{
					// get the point id
					pointCounter++;
					// The new running id replaces lastPointId, so every value line up to the next
					// point line is linked to this point.
					pointId = pointCounter;
					lastPointId = pointId;
	
					// get the original point index
					i = Integer.parseInt(tokens.get(1));
	
					// get x coordinate
					x = Double.parseDouble(tokens.get(2));
					lastX = x;
					
					// get y coordinate
					y = Double.parseDouble(tokens.get(3));
					lastY = y;
	
					// get values
					v0 = Double.parseDouble(tokens.get(4));
					// A point line carries the keyword, the original index, x, y and three values;
					// extra tokens are ignored, and a non-numeric token throws and ends reading of
					// this file.
					v1 = Double.parseDouble(tokens.get(5));
					value = Double.parseDouble(tokens.get(6));
					
					// store the trace point inside the trace point table.
					j = pointTable.row_increment();
					pointTable.putInt(j, pointIdColumn, pointId);
					pointTable.putInt(j, pointIndexColumn, i);
					// The group is the iniCount value passed in by execute, not fileCounter.
					pointTable.putInt(j, pointGroupColumn, fileIndex);
					pointTable.putInt(j, pointFlagColumn, 1);
					pointTable.putDouble(j, pointXColumn, x);
					pointTable.putDouble(j, pointYColumn, y);
					pointTable.putDouble(j, value1Column, v0);
					pointTable.putDouble(j, value2Column, v1);
					pointTable.putDouble(j, value3Column, value);					
					
					// The progress message is refreshed on every point line, using the running
					// totals.
					monitor.setMessage_Level1(String.format(stringTable4[11], sampleCount, pointTable.row_count(), nodeTable.row_count()));

				}

				// if the line defines a data value segment
				if ((tokens.size() >= 6) && (tokens.get(0).equalsIgnoreCase(valueKeyword)))
				{
					// get the node id
					i = Integer.parseInt(tokens.get(1));
					// A value line carries the keyword, the node id, x, y, z and the value; the
					// node id is used as given, with no running counter.
					nodeId = i;

					// get the node coordinates
					x = Double.parseDouble(tokens.get(2));
					y = Double.parseDouble(tokens.get(3));
					z = Double.parseDouble(tokens.get(4));

					// get the value
					value = Double.parseDouble(tokens.get(5));

					// if the node is new, add it to the node table
					if (!nodeIndex.containsKey(nodeId))
					{
						// Later lines for the same node id keep the first coordinates but still
						// add sample rows.
						j = nodeTable.row_increment();
						nodeTable.putInt(j, nodeIdColumn, nodeId);
						nodeTable.putInt(j, nodeNumColumn, nodeId);
						nodeTable.putInt(j, nodeFlagColumn, 1);
						nodeTable.putInt(j, nodeFlag2Column, 1);
						nodeTable.putDouble(j, nodeXColumn, x);
						nodeTable.putDouble(j, nodeYColumn, y);
						nodeTable.putDouble(j, nodeZColumn, z);
						nodeIndex.put(nodeId, j);
					}

					// get centered grid coords
					xSum = x + lastX;
					ySum = y + lastY;
					xSum *= 0.5;
					ySum *= 0.5;
					grid.setWorldLocation(xSum, ySum);
					// The cell indices are read from grid.P and grid.Q after setWorldLocation.
					i = grid.P;
					j = grid.Q;
					
					// store trace value row
					sampleCounter++;
					r = sampleTable.row_increment();
					try
					{
						// The id column is always 0, and the running sequence number goes in its
						// own column.
						sampleTable.putInt(r, sampleIdColumn, 0);
						sampleTable.putInt(r, sampleSeqColumn, sampleCounter);
						sampleTable.putInt(r, sampleFileColumn, fileCounter);
						// Links the sample to the most recent point line, which may be from an
						// earlier file.
						sampleTable.putInt(r, samplePointColumn, lastPointId);
						sampleTable.putInt(r, sampleNodeColumn, nodeId);
						sampleTable.putInt(r, sampleGridXColumn, i);
						sampleTable.putInt(r, sampleGridYColumn, j);
						// The value is narrowed to float, because the column is a Float column.
						sampleTable.putFloat(r, sampleValueColumn, (float)value);
											
						// The batch is flushed once it passes 5000 rows, which is at the 5001st,
						// so the memory held by samples stays bounded.
						if (sampleTable.row_count() > 5000)
						{
							traceWriter.appendTable(sampleTable);
							sampleTable.row_clear(false);								
						}
					}
					catch (Exception ex)
					{
						throw ex;
					}
					
					sampleCount += 1;
				}

				lineString = reader.readLine();
			}

			// flush trace table if need be
			try
			{
				// Flushes the partial last batch, so no sample row is carried into the next file's
				// batch.
				if (sampleTable.row_count() > 0)
				{
					traceWriter.appendTable(sampleTable);
					sampleTable.row_clear(false);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
			
			reader.close();
		}
		catch (Exception ex)
		{
			// Exceptions are only recorded: execute goes on with the next path and does not mark
			// the action failed.
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Holds every parameter key, table name, message and statement template the class uses, looked
	 * up by fixed index.
	 */
	private static final String[] stringTable4;

	// decodes the string table from two blocks of length-prefixed segments
	static
	{
		String[] table = new String[101];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char segmentLength = 23;
		int pos = -1;
		int seed = 50;
		boolean secondBlock = false;
		while (true)
		{
			String segment = data.substring(++pos, pos + segmentLength);
			char[] chars = segment.toCharArray();
			for (int n = 0; n < chars.length; n++)
			{
				int mask;
				// The mask cycles every seven characters and is combined with the seed of the
				// block being read.
				switch (n % 7)
				{
				case 0:
					mask = 88;
					break;
				case 1:
					mask = 41;
					break;
				case 2:
					mask = 77;
					break;
				case 3:
					mask = 15;
					break;
				case 4:
					mask = 95;
					break;
				case 5:
					mask = 17;
					break;
				default:
					mask = 1;
					break;
				}
				chars[n] = (char) (chars[n] ^ (seed ^ mask));
			}
			table[count++] = new String(chars).intern();
			if ((pos += segmentLength) < dataLength)
			{
				segmentLength = data.charAt(pos);
				continue;
			}
			if (secondBlock)
				break;
			data = "";
			dataLength = data.length();
			segmentLength = 27;
			pos = -1;
			seed = 7;
			secondBlock = true;
		}
		stringTable4 = table;
	}

}
