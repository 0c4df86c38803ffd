/*
 * Imports trace text files into in-memory tables and a disk-backed trace store, then writes the
 * tables to a database. After reading and checking the parameters, execute creates an output
 * directory and the tables, and loadTraceFile scans each listed file line by line. A point line
 * adds a point row and becomes the reference position for the cell lines that follow it. A cell
 * line adds a cell row the first time its number is seen, and it also adds a trace row binned at
 * the midpoint between the cell and the last point. Trace rows go to a TraceTable_Huge in batches,
 * while point, cell and file rows stay in memory until execute sends them through a
 * JdbcCsvExporter connection. The counters and the last point position are fields that carry
 * across files, so one instance serves a single run.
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
import com.BrasaLin.JDBC.JdbcCsvExporter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the run's tables and column indices as fields. The column indices are valid only after
 * createTables. The id counters are never reset in this class, so ids keep rising over every file
 * of one execute call.
 */
public class TraceImportAction extends BaseAction
{

	protected String           inputPath         = "";
	protected String           baseName          = "";
	protected String           outputPath        = "";
	protected String           traceDir          = "";

	/**
	 * Paths of the trace files, taken from the parameters by readFileList; execute reads them in
	 * list order.
	 */
	protected ArrayList<String> fileList = null;

	protected String           gridSize  	     = "";
	protected String           dataType          = "";

	/**
	 * Maps a world X/Y position to integer bin coordinates. readGridSize gives it square bins, and
	 * execute saves it under outputPath.
	 */
	protected Grid3D_Conversion grid             = new Grid3D_Conversion();

	/**
	 * One row per point line, keyed by the running pointCounter id rather than by the number in
	 * the file.
	 */
	protected Table_Abstract    pointTable       = new Table_Memory();
	protected HashMap_Integer   pointIndex       = new HashMap_Integer();

	protected int               pointIdColumn;
	protected int               lineNumberColumn;
	protected int               sourceIdColumn;
	protected int               flagColumn;
	protected int               pointXColumn;
	protected int               pointYColumn;

	protected int               attrOneColumn;
	protected int               attrTwoColumn;
	protected int               attrThreeColumn;

	/**
	 * One row per distinct cell number. cellIndex maps that number to its row, so later lines with
	 * the same number add no second row.
	 */
	protected Table_Abstract    cellTable        = new Table_Memory();
	protected HashMap_Integer   cellIndex        = new HashMap_Integer();

	protected int               cellLineColumn;
	protected int               cellNumberColumn;
	protected int               cellCountColumn;
	protected int               cellFlagColumn;
	protected int               cellXColumn;
	protected int               cellYColumn;
	protected int               cellZColumn;

	protected Table_Abstract    fileTable        = new Table_Memory();

	protected int               fileIdColumn;
	protected int               fileNameColumn;
	protected int               filePathColumn;

	/**
	 * Staging buffer for trace rows. loadTraceFile hands it to traceWriter and clears it once it
	 * passes 5000 rows, and again at the end of each file.
	 */
	protected Table_Abstract    traceTable       = new Table_Memory();

	protected int               ensembleColumn;
	protected int               traceSequenceColumn;
	protected int               fileIndexColumn;
	protected int               pointNumberColumn;
	protected int               cellColumn;
	protected int               binXColumn;
	protected int               binYColumn;
	protected int               amplitudeColumn;

	/**
	 * Number of cell lines turned into trace rows over the whole run; it is shown in progress
	 * messages and saved in the parameter file.
	 */
	protected long              recordCount      = 0;

	/**
	 * Disk-backed trace store created in createTables. execute calls finishedAppending once every
	 * file is loaded and then drops the reference.
	 */
	protected TraceTable_Huge   traceWriter;

	/**
	 * Id and position of the last point read, which cell lines use as the point end of each trace.
	 * They are not reset between files, so a file that opens with cell lines pairs them with the
	 * previous file's last point.
	 */
	protected int               currentPoint;
	protected double            lastX;
	protected double            lastY;

	/**
	 * Each counter is incremented before use, so the first file, trace and point each get 1000.
	 */
	protected int               fileIndex        = 999;
	protected int               traceCount       = 999;
	protected int               pointCounter     = 999;

	//---------------------------------------------------------------------------
	public TraceImportAction()
	{
		actionName  = strings[90];
		requiredMemory = 1024;
	}
	//---------------------------------------------------------------------------
	@Override
	protected void onParametersLoaded()
	{
	}
	//---------------------------------------------------------------------------
	protected boolean createTables()
	{
		try
		{
			// The column indices returned by column_append are kept in fields, and every put call
			// in loadTraceFile depends on them, so this must run before any file is read.
			fileTable.setName(        strings[93] );

			fileIdColumn         = fileTable.column_append (strings[13], DataType.Int);
			fileNameColumn       = fileTable.column_append (strings[44], DataType.Text);
			filePathColumn       = fileTable.column_append (strings[9],  DataType.Text);


			traceTable.setName( strings[54]  );

			ensembleColumn       = traceTable.column_append( strings[72],  DataType.Int);
			traceSequenceColumn  = traceTable.column_append( strings[15],  DataType.Int);
			fileIndexColumn      = traceTable.column_append( strings[86],  DataType.Int);
			pointNumberColumn    = traceTable.column_append( strings[45],  DataType.Int);
			cellColumn           = traceTable.column_append( strings[58],  DataType.Int);
			binXColumn           = traceTable.column_append( strings[62],  DataType.Int);
			binYColumn           = traceTable.column_append( strings[99],  DataType.Int);
			amplitudeColumn      = traceTable.column_append( strings[33],  DataType.Float);


			// The trace directory is made under outputPath, so outputPath must already hold its
			// final value; execute sets it just before calling this method.
			traceDir = Tools_FileSystem.confirmSubDirectoryExists(outputPath, strings[57]);

			// traceTable is passed only after its columns are appended, and the same object is
			// later the batch handed to appendTable.
			traceWriter = new TraceTable_Huge(traceDir, strings[77], traceTable, 8);

			cellTable.setName( strings[96] );

			cellLineColumn       = cellTable.column_append( strings[51],  DataType.Int);
			cellNumberColumn     = cellTable.column_append( strings[61],  DataType.Int);
			cellCountColumn      = cellTable.column_append( strings[23],  DataType.Int);
			cellFlagColumn       = cellTable.column_append( strings[7],  DataType.Int);
			// Cell and point X and Y use the same table entries (92 and 78) for their names, and
			// cell Z shares entry 81 with the first point attribute.
			cellXColumn          = cellTable.column_append( strings[92], DataType.Double);
			cellYColumn          = cellTable.column_append( strings[78], DataType.Double);
			cellZColumn          = cellTable.column_append( strings[81], DataType.Double);

			pointTable.setName(       strings[48] );

			pointIdColumn        = pointTable.column_append(strings[97], DataType.Int);
			lineNumberColumn     = pointTable.column_append(strings[36], DataType.Int);
			sourceIdColumn       = pointTable.column_append(strings[68], DataType.Int);
			flagColumn	         = pointTable.column_append(strings[91],  DataType.Int);
			pointXColumn         = pointTable.column_append(strings[92], DataType.Double);
			pointYColumn         = pointTable.column_append(strings[78], DataType.Double);
			attrOneColumn        = pointTable.column_append(strings[81], DataType.Double);
			attrTwoColumn        = pointTable.column_append(strings[26], DataType.Double);
			attrThreeColumn      = pointTable.column_append(strings[98], DataType.Double);

			return true;
		}
		catch(Exception e)
		{
			// Failures go to ExceptionMonitor and are mirrored in errorMessage and hasError, as in
			// every reader here; the false result tells execute to stop.
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
		}
		return false;
	}
	//---------------------------------------------------------------------------
	protected boolean readDataType()
	{
		try
		{
			// A missing parameter is an error with a fixed message, not a default.
			if (parameters.string_exists(strings[27]) == false)
			{
				errorMessage = strings[52];
				hasError = true;
				return false;
			}
			try
			{
				dataType = parameters.string_get(strings[27]);
				// Any value other than strings[76] (case ignored) is replaced by strings[71], so
				// dataType ends as one of those two forms; a matching value keeps its own casing.
				if (dataType.equalsIgnoreCase(strings[76]) == false)
				{
					dataType = strings[71];
				}
				return true;
			}
			catch(Exception e){throw wrapException(e);}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
		}
		return false;
	}
	//---------------------------------------------------------------------------
	protected boolean readGridSize()
	{
		try
		{
			if (parameters.string_exists(strings[50]) == false)
			{
				errorMessage = strings[24];
				hasError = true;
				return false;
			}
			try
			{
				gridSize = parameters.string_get(strings[74]);
				// Follows the same rule as the data type: a value equal to strings[65] (case
				// ignored) is kept, and anything else becomes strings[10].
				if (gridSize.equalsIgnoreCase(strings[65]) == true)
				{
				}
				else
				{
					gridSize = strings[10];
				}
			}
			catch(Exception e){throw wrapException(e);}

			// Pecos turns the grid size text into a single width that is used for both bin axes,
			// so the bins are square.
			double binWidth = Pecos.gridSize(gridSize);
			grid.setBinSize(binWidth, binWidth);

			return true;

		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
		}
		return false;
	}

	//---------------------------------------------------------------------------
	protected boolean readFileList()
	{
		try
		{
			if (parameters.stringList_exists(strings[25]) == false)
			{
				this.errorMessage = strings[3];
				this.hasError = true;
				return false;
			}

			fileList = parameters.stringList_get(strings[25]);
			// An empty list fails with its own message, so execute has at least one path to try.
			if (fileList.size() < 1)
			{
				this.errorMessage = strings[80];
				hasError= true;
				return false;
			}
			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
		}
		return false;
	}
	//---------------------------------------------------------------------------
	protected boolean validatePaths()
	{
		try
		{
			if (parameters.string_exists(strings[79]) == false)
			{
				errorMessage = strings[69];
				hasError = true;
				return false;
			}

			inputPath = parameters.string_get(strings[6]);
			if (Tools_FileSystem.exists_path(inputPath) == false)
			{
				errorMessage = strings[38];
				hasError = true;
				return false;

			}

			// Paths are joined by plain concatenation with no separator, so the ending of
			// inputPath decides where the base name lands.
			String testPath = inputPath + "" + baseName;

			// This outputPath serves only for the existence check here; execute replaces it with
			// the subdirectory it creates.
			outputPath = inputPath + "" + baseName + strings[1];
			// If either this path or the base-name path already exists, the import stops before
			// any directory is created.
			if (Tools_FileSystem.exists_path(outputPath) == true)
			{
				errorMessage = strings[5];
				hasError = true;
				return false;
			}

			//--------------------------------------------------------------------------
			if (Tools_FileSystem.exists_path(testPath) == true)
			{
				errorMessage = strings[53];
				hasError = true;
				return false;
			}

			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
		}
		return false;
	}
	//---------------------------------------------------------------------------
	protected boolean readBaseName()
	{
		try
		{
			if (parameters.string_exists(strings[46]) == false)
			{
				errorMessage = strings[37];
				hasError = true;
				return false;
			}
			//-------------------------------------------------------------------------------
			baseName = parameters.string_get(strings[83]);
			// A name must have at least two characters; an empty or one-character name fails with
			// strings[11].
			if (baseName.length() > 1)
			{
				return true;
			}
			errorMessage = strings[11];
			hasError = true;
			return false;
		}
	    catch(Exception e)
	    {
	    	ExceptionMonitor.add(e);
	    	errorMessage = e.getMessage();
	    	hasError = true;
	    }
	    return false;

	}
	//--------------------------------------------------------------------------------
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			// The source type is fixed; it is passed to the database factory and also recorded in
			// the parameter file.
			String sourceType = strings[20];
			//----------------------------------------------------
			if (readGridSize() == false)
			{
				return false;
			}
			//----------------------------------------------------
			if (readDataType() == false)
			{
				return false;
			}

			//----------------------------------------------------
			if (readFileList() == false)
			{
				return false;
			}
			//----------------------------------------------------
			if (readBaseName() == false)
			{
				return false;
			}
			//----------------------------------------------------
			if (validatePaths() == false)
			{
				return false;
			}
			//-----------------------------------------------------
			String particleDirectoryName = this.baseName + strings[22];
			// From here on, outputPath names this subdirectory. The trace store, file table,
			// database folder, grid and parameter files all go under it.
			this.outputPath = Tools_FileSystem.confirmSubDirectoryExists(this.inputPath, particleDirectoryName);

			//------------------------------------------------------------------------
			if (createTables() == false)
			{
				return false;
			}

			int     fileId  = 1000;

			// Sentinel values for cell lines met before any point line: such traces get point id
			// -999999, and their midpoint lies halfway toward (-999999, -999999).
			currentPoint = -999999;
			lastX = -999999;
			lastY = -999999;

			// fileId rises once for each path processed, while fileIndex in loadTraceFile rises
			// only for files that exist, so the two numbers part once a missing file is skipped.
			for (String traceFilePath : this.fileList)
			{
				try
				{
					// After cancellation the rest of the list is skipped, but the tables built so
					// far are still written out below.
					if (!cancelled)
					{
						System.out.println( strings[28]  + traceFilePath );
						loadTraceFile(fileId, traceFilePath, monitor);
						fileId++;
					}
				}
				catch(Exception e){throw wrapException(e);}
			}
			System.out.println( strings[40] );
			MemoryMonitor.singleton().print_runtime( "" );
			//-----------------------------------------------------------------------------
			traceWriter.finishedAppending(null);
			traceWriter = null;

			monitor.setMessage_Level1(strings[35]);

			//-------------------------------------------------------
			System.out.println( strings[67] );
			MemoryMonitor.singleton().print_runtime( "" );
			//---------------------------------------------------------------------------
			new TraceTable_Huge_Wrapper(traceDir);
			//-------------------------------------------------------------------------
			monitor.setMessage_Level1(strings[16]);

			// A database folder is created under outputPath, with a further subdirectory whose
			// path prefixes the database file name.
			String dbPath 	  = Tools_FileSystem.confirmSubDirectoryExists(outputPath, strings[21]);
			String bcPath 	  = Tools_FileSystem.confirmSubDirectoryExists(dbPath,     strings[75]);

			fileTable.saveToPath(outputPath);

			//---------------------------------------------------------------------------
			String h2Path = bcPath + strings[87];

			// The connection is opened from the source type and path. The point, cell and file
			// tables are then each created and filled starting at row 0.
			DatabaseConnection h2 = JdbcCsvExporter.createSource(sourceType, false, h2Path);

			long start = System.currentTimeMillis();
			System.out.println( strings[2] );
			MemoryMonitor.singleton().print_runtime( "" );
			h2.createTable(pointTable);
			h2.insertTable(pointTable, 0);
			System.out.println( strings[59] );
			MemoryMonitor.singleton().print_runtime( "" );
			h2.createTable(cellTable);
			h2.insertTable(cellTable, 0);

			h2.createTable(fileTable);
			h2.insertTable(fileTable, 0);

			long finish = System.currentTimeMillis();
			System.out.println( strings[56] + Long.toString(finish-start) );

			// Each addColumn is paired with an execute of a statement built by String.format from
			// table entries. The pairs run in this order, after all three tables are inserted.
			h2.addColumn( strings[12],  strings[63], DataType.Bool );
			h2.execute(String.format( strings[73], strings[72] ));

			h2.addColumn( strings[47],  strings[72],   DataType.Bool  );
			h2.execute(String.format( strings[94], strings[72] ));

			h2.addColumn( strings[48], strings[41], DataType.Double );
			h2.execute(String.format(strings[0],strings[42],strings[66]));

			h2.addColumn( strings[48], strings[14], DataType.Double );
			h2.execute(String.format(strings[95],strings[34],strings[85]));

			h2.addColumn( strings[48], strings[55], DataType.Double );
			h2.execute(String.format(strings[95],strings[64],strings[18]));

			h2.addColumn( strings[96],  strings[42], DataType.Double );
			h2.execute(String.format(strings[70],strings[42],strings[81]));

			h2.addColumn( strings[96], strings[34], DataType.Double );
			h2.execute(String.format(strings[8],strings[34],strings[92]));

			h2.addColumn( strings[96], strings[64], DataType.Double );
			h2.execute(String.format(strings[8],strings[64],strings[78]));

			//-------------------------------------------------------
			String gridFileName = outputPath + strings[39];
			// The grid, with its bin size set, is saved in outputPath beside the parameter file.
			grid.save(gridFileName);

			// Records this run's settings and counts: source type, grid size, data type, three
			// flags, point and cell row counts, the trace record count, a fixed entry and the date
			// text.
			ParameterTree param = new ParameterTree();

			Date d = new Date();
			String dateStamp = d.toString();

			param.string_put( strings[43],sourceType);
			param.string_put(    strings[74],  gridSize);
			param.string_put( strings[19],dataType);
			param.bool_put(    strings[32],   false);
			param.bool_put(    strings[88], true);
			param.bool_put(    strings[30],   true);
			param.int_put( strings[17], pointTable.row_count());
			param.int_put( strings[100], cellTable.row_count());
			param.long_put(    strings[31], recordCount);
			param.string_put(    strings[49],  strings[84]);
			param.string_put(    strings[89],     dateStamp);
			//--------------------------------------------------------
			String paramFileName = outputPath + strings[4];
			param.save(paramFileName);

			h2.close();
			h2 = null;
			System.gc();

			return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
		}
		return false;
	}

	//------------------------------------------------------------------------------------
	protected void loadTraceFile(int fileId, String traceFile, IProgressMonitor monitor)
	{
		try
		{
			// A path that is not an existing file is skipped silently, with no file row and no
			// change to fileIndex.
			if (Tools_FileSystem.exists_file(traceFile)==false)
			{
				return;
			}

			// The Unix-style name supplies only the name and parent stored in the file table; the
			// reader opens the path as given.
			String unixFileName = Tools_FileSystem.convertToUnixFileName(traceFile);


			File traceFileName = new File(unixFileName);

			// fileIndex is advanced before use, so the first file gets 1000, and that value tags
			// every trace row from this file.
			fileIndex++;
			int row = fileTable.row_increment();
			fileTable.putInt(row, fileIdColumn, fileIndex);
			fileTable.putString(row, fileNameColumn, traceFileName.getName());
			fileTable.putString(row, filePathColumn, traceFileName.getParent());

			String pointCode = strings[29];
			String cellCode  = strings[60];

			BufferedReader buf = new BufferedReader(new FileReader(traceFile));


			String line = buf.readLine();

			// Each line is tested against both record kinds independently; a line matching neither
			// code, or with too few tokens, is ignored.
			while (line != null)
			{
				try
				{
					if (cancelled)
					{
						break;
					}
				}
				catch(Exception e){throw wrapException(e);}

				ArrayList<String> token = Tools_Strings.tokenizer(line);

				try
				{
					// A point line needs at least seven tokens: the code, a number, X, Y and three
					// attributes.
					if (token.size() >= 7)
					{
						if (token.get(0).equalsIgnoreCase(pointCode))
						{
							//--------------------------------------
							pointCounter++;
							// The point id comes from pointCounter, which keeps running across
							// files; the number from the file is stored in a separate column.
							currentPoint = pointCounter;

							int pointNumber = Integer.parseInt(   token.get(1));
							// lastX and lastY are fields because the cell lines that follow use
							// them as the point end of their traces.
							lastX       = Double.parseDouble(token.get(2));
							lastY       = Double.parseDouble(token.get(3));

							double attrOne   = Double.parseDouble(token.get(4));
							double attrTwo   = Double.parseDouble(token.get(5));
							double attrThree = Double.parseDouble(token.get(6));

							row = pointTable.row_increment();
							pointTable.putInt(    row, pointIdColumn,       pointCounter);
							pointTable.putInt(    row, lineNumberColumn,    pointNumber);
							pointTable.putInt(    row, sourceIdColumn,      fileId);
							pointTable.putInt(    row, flagColumn,          1);
							pointTable.putDouble( row, pointXColumn,        lastX);
							pointTable.putDouble( row, pointYColumn,        lastY);
							pointTable.putDouble( row, attrOneColumn,  attrOne);
							pointTable.putDouble( row, attrTwoColumn,  attrTwo);
							pointTable.putDouble( row, attrThreeColumn, attrThree);

							// The progress message is refreshed on point lines only, not on cell
							// lines.
							String message = String.format( strings[82], recordCount, pointTable.row_count(), cellTable.row_count());
							monitor.setMessage_Level1(message);

						}
					}
				}
				catch(Exception e){throw wrapException(e);}
				try
				{
					// A cell line needs at least six tokens: the code, the cell number, X, Y, Z
					// and the amplitude.
					if (token.size() >= 6)
					{
						if (token.get(0).equalsIgnoreCase(cellCode))
						{
							int cellNumber = Integer.parseInt(token.get(1));

							double X         = Double.parseDouble(   token.get(2));
							double Y         = Double.parseDouble(   token.get(3));
							double cellZ       = Double.parseDouble(   token.get(4));
							double amplitude = Double.parseDouble(token.get(5));

							// Only the first line with a given cell number fills the cell row, so
							// its X, Y and Z are kept; later lines with that number still add
							// trace rows.
							if (this.cellIndex.containsKey(cellNumber) == false)
							{
								row = cellTable.row_increment();
								// The cell number fills both the line and number columns, and the
								// count column is written as 1.
								cellTable.putInt(    row, cellLineColumn, 	   cellNumber);
								cellTable.putInt(    row, cellNumberColumn,    cellNumber);
								cellTable.putInt(    row, cellCountColumn,	   1);
								cellTable.putInt(    row, cellFlagColumn,	   1);
								cellTable.putDouble( row, cellXColumn,	   X);
								cellTable.putDouble( row, cellYColumn,	   Y);
								cellTable.putDouble( row, cellZColumn,	   cellZ);
								cellIndex.put(cellNumber, row);
							}

							// bin the midpoint between the current point and the cell
							double mX = 0.5 * (X + lastX);
							double mY = 0.5 * (Y + lastY);

							// Example: a point at (100, 200) and a cell at (110, 220) give the
							// midpoint (105, 210), which is then binned.
							grid.setWorldLocation(mX, mY);



							// setWorldLocation leaves the bin coordinates in the grid's
							// inlineCoord and crosslineCoord fields, so they must be read right
							// after that call.
							int iX = grid.inlineCoord;
							int iY = grid.crosslineCoord;

							traceCount++;

							row = traceTable.row_increment();

							try
							{
								// The ensemble column is always 0. fileIndex, the point id and the
								// cell number link each trace to its file row, point row and cell
								// row.
								traceTable.putInt(	 row, ensembleColumn, 	 0);
								traceTable.putInt(	 row, traceSequenceColumn,  traceCount);
								traceTable.putInt(	 row, fileIndexColumn,	 fileIndex);
								traceTable.putInt(	 row, pointNumberColumn,	 currentPoint);
								traceTable.putInt(	 row, cellColumn, 		 cellNumber);
								traceTable.putInt(    row, binXColumn,          iX);
								traceTable.putInt(    row, binYColumn,          iY);
								traceTable.putFloat(  row, amplitudeColumn,  (float) amplitude );

								//--------------------------------------------------------------------------
								if (traceTable.row_count() > 5000)
								{
									traceWriter.appendTable(traceTable);
									traceTable.row_clear(false);
								}
							}
							catch(Exception e){throw wrapException(e);}

							// Only cell lines that got this far without a parse error are counted.
							recordCount++;
						}
					}
				}
				catch(Exception e){throw wrapException(e);}
				//--------------------------------------------------------------------------------
				line = buf.readLine();
			}

			try
			{
				// Rows left below the batch limit are flushed at the end of each file, so the next
				// file starts with an empty buffer.
				if (traceTable.row_count() > 0)
				{
					traceWriter.appendTable(traceTable);
					traceTable.row_clear(false);
				}
			}
			catch(Exception e){throw wrapException(e);}

			//-----------------------------------------------------------------------------
			buf.close();
		}
		catch(Exception e)
		{
			// A parse or read failure ends this file only. It is logged without setting hasError,
			// execute moves on to the next path, and rows already in traceTable stay there until
			// the next flush.
			ExceptionMonitor.add(e);
		}
	}

	// Returns the given exception unchanged so it can be rethrown.
	private static Exception wrapException(Exception e)
	{
		return e;
	}

	/**
	 * Text entries used throughout the class, filled once by the static initialiser when the class
	 * loads.
	 */
	private static final String[] strings;
	static {
		// Decodes the packed string tables; after each entry a character gives the length of the next one.
		String[] decoded = new String[101];
		// Every slot starts as an empty string, so an index the tables do not reach is never null.
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Each table starts with a fixed first entry length and key; the lengths of later entries
		// are read from the packed text itself.
		int partLength = 23;
		int index = -1;
		int key = 2;
		boolean lastTable = false;
		//--------------------------------------------------------
		while (true)
		{
			index++;
			// Math.min clamps both bounds, so a segment that runs past the end of the text is cut
			// short instead of throwing.
			char[] chars = packed.substring(Math.min(index, packed.length()), Math.min(index + partLength, packed.length())).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				// The mask cycles with the character's position in the entry modulo 7, and it is
				// combined with the table key before the XOR.
				switch (i % 7)
				{
					case 0:
						mask = 10;
						break;
					case 1:
						mask = 63;
						break;
					case 2:
						mask = 122;
						break;
					case 3:
						mask = 52;
						break;
					case 4:
						mask = 116;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 113;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			// intern makes equal entries share one String instance.
			decoded[count++] = new String(chars).intern();

			// Example: a first entry at 0 with length 23 leaves index at 23, and the character
			// there gives the next length; the index++ at the top of the loop then steps past that
			// character to the next entry's start.
			index += partLength;
			if (index < packedLength)
			{
				partLength = packed.charAt(index);
				continue;
			}
			// When the first text is used up, the loop switches once to the second table with its
			// own key and first length; running out of that one ends the loop.
			if (lastTable)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = 9;
			index = -1;
			key = 120;
			lastTable = true;
		}
		//--------------------------------
		strings = decoded;
	}
}
