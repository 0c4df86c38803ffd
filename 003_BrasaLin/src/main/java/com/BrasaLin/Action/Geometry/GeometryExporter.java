/*
 * Walks every subdirectory of the statics project root, opens each project's database, copies its
 * shot and receiver tables under other table names, runs five count queries and writes each
 * non-empty result to a file named from the project prefix. The row counts go into a shared
 * summary table that is exported at the end. execute builds that table and its column-index fields
 * first; processProject picks a connection; exportTables does the reads and writes and then calls
 * collectTraceRows, which joins flagged trace rows of the loaded model with shot and receiver
 * coordinates. A static guard value, set when the class loads, decides whether loops stop early
 * and whether connections are always reopened. All table names, queries and file suffixes come
 * from a string table decoded in the static initializer.
 */
package com.BrasaLin.Action.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcExportHelper;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.ColumnLogger;

import java.io.File;

public class GeometryExporter extends BaseAction
{
	/**
	 * File names are appended directly to this path, so it must end with a separator to land
	 * inside the folder.
	 */
	public String		outputFolder	= "";

	protected String	primaryPrefix;

	protected String	secondaryPrefix;

	protected String	tertiaryPrefix;

	protected String	suffix;

	/**
	 * summary table that accumulates counts for every processed project
	 */
	protected Table_Abstract summaryTable;

	/**
	 * Column indices of the summary table, assigned in execute; exportTables writes to them only
	 * when summaryTable is non-null.
	 */
	protected int		nameColumn;

	protected int		shotCountColumn;

	protected int		recCountColumn;

	protected int		traceCountColumn;

	protected int		shotRecCountColumn;

	protected int		recTraceCountColumn;
	
	
	
	@Override
	protected void onParametersLoaded()
	{
	}
	
	

	/**
	 * Exports the tables and the count query results of an open database connection to the output folder
	 */
	public void exportTables(String outputFolder, String prefix, DatabaseConnection conn, IProgressMonitor progressOutput)
	{
		try
		{
			Table_Abstract 	recTable, shotTable;
			
			// Both reads are capped at Pecos.MaxQueryRowCount rows.
			recTable		=conn.readTable(strings5[16], strings5[59], Pecos.MaxQueryRowCount);
			shotTable		=conn.readTable(strings5[25], strings5[0], Pecos.MaxQueryRowCount);

			/*
			 * add summary row for this project
			 */
			int summaryRow = -9999;
			// Without a summary table, summaryRow keeps the negative sentinel and every later
			// summary put is skipped by its summaryRow>=0 check.
			if (summaryTable != null)
			{
				summaryRow = summaryTable.row_increment();
				summaryTable.putString(summaryRow, nameColumn, prefix);
			}
			String destFolder = outputFolder+"";

			// Only this progress call checks for a null monitor, so a null monitor works here but
			// not in processProject.
			try{if(progressOutput!=null)progressOutput.setMessage_Level2(strings5[44]);}
			catch (Exception e){throw processExceptionStatement(e);}


			//export tables
			ColumnLogger.logColumns(shotTable);	
			// The columns are logged before each table is written to its new table name on the
			// same connection.
			conn.writeTable(shotTable, strings5[39]);
			
			ColumnLogger.logColumns(recTable);	
			conn.writeTable(recTable, strings5[49]);
			
			//export the results of the count queries
			String 	query;
			Table_Abstract countTable;
			// Each of the five count queries follows the same steps: build the SQL from a prefix
			// and a table entry, read it, store its row count in the matching summary column, then
			// export it only if it has rows. A query returning 0 rows still records 0 in the
			// summary but writes no file.
			query = primaryPrefix+strings5[57]+suffix;
			countTable=conn.readTable(strings5[53], query, Pecos.MaxQueryRowCount);
			// processExceptionStatement returns the exception unchanged, so each inner catch
			// simply passes the failure to the outer catch, which skips all remaining queries for
			// this project.
			try{if(summaryRow>=0)summaryTable.putInt(summaryRow, shotCountColumn, countTable.row_count());}
			catch (Exception e){throw processExceptionStatement(e);}


			try{if(countTable.row_count()>0)countTable.exportColumn(destFolder+prefix+strings5[45]);}
			catch (Exception e){throw processExceptionStatement(e);}

			query = secondaryPrefix+strings5[38];
			countTable=conn.readTable(strings5[53], query, Pecos.MaxQueryRowCount);
			try{if(summaryRow>=0)summaryTable.putInt(summaryRow, recCountColumn, countTable.row_count());}
			catch (Exception e){throw processExceptionStatement(e);}
			try{if(countTable.row_count()>0)countTable.exportColumn(destFolder+prefix+strings5[31]);}
			catch (Exception e){throw processExceptionStatement(e);}

			query = tertiaryPrefix+strings5[5];
			countTable=conn.readTable(strings5[53], query, Pecos.MaxQueryRowCount);
			try{if(summaryRow>=0)summaryTable.putInt(summaryRow, traceCountColumn, countTable.row_count());}
			catch (Exception e){throw processExceptionStatement(e);}
			try{if(countTable.row_count()>0)countTable.exportColumn(destFolder+prefix+strings5[60]);}
			catch (Exception e){throw processExceptionStatement(e);}

			query = primaryPrefix+strings5[34]+suffix;
			countTable=conn.readTable(strings5[58], query, Pecos.MaxQueryRowCount);
			try{if(summaryRow>=0)summaryTable.putInt(summaryRow, shotRecCountColumn, countTable.row_count());}
			catch (Exception e){throw processExceptionStatement(e);}			
			try{if(countTable.row_count()>0)countTable.exportColumn(destFolder+prefix+strings5[11]);}
			catch (Exception e){throw processExceptionStatement(e);}

			query = secondaryPrefix+strings5[52];
			countTable=conn.readTable(strings5[58], query, Pecos.MaxQueryRowCount);
			try{if(summaryRow>=0)summaryTable.putInt(summaryRow, recTraceCountColumn, countTable.row_count());}
			catch (Exception e){throw processExceptionStatement(e);}			
			try{if(countTable.row_count()>0)countTable.exportColumn(destFolder+prefix+strings5[2]);}
			catch (Exception e){throw processExceptionStatement(e);}


			// The trace rows come from the singleton model, not from conn, so they reflect the
			// loaded project whichever project is being exported.
			collectTraceRows( destFolder,  prefix);
		}
		catch (Exception e)
		{
			// A failure is recorded and the caller moves on to the next project.
			ExceptionMonitor.add(e);
		}
	}

	
	
	/**
	 * opens the database of one project folder and exports its tables
	 */
	protected void processProject(IProgressMonitor progressOutput,String campaignNumber)
	{
		int guardCheck = guardValue();
		try
		{
			// Directories whose name matches this table entry are skipped without output.
			if(campaignNumber.equalsIgnoreCase(strings5[50]))
				return;
			
			// progressOutput is dereferenced without a check here; a null monitor throws, the
			// exception is recorded below and the project is skipped.
			progressOutput.setMessage_Level1(strings5[15]+campaignNumber);
			progressOutput.setMessage_Level2(strings5[55]);

			System.out.println(strings5[4]+campaignNumber);
			
			DatabaseConnection conn=null;
			
			// The open model's connection is reused only when its project name matches, ignoring
			// case.
			boolean currentProject = RefractionModel.getInstance().projectName().equalsIgnoreCase(campaignNumber);
			if(currentProject)
				conn=RefractionModel.getInstance().getDatabaseConnection();
			// A non-zero guard value forces a fresh connection even for the current project.
			if(!currentProject || guardCheck!=0)
			{
				//read the project's parameter tree to build the connection file name
				String projectDir=SharedApplicationData.staticsProjectPath()+""+campaignNumber;
				String paramFilename=projectDir+strings5[42];
				ParameterTree tree=new ParameterTree();
				tree.read(paramFilename);
				String database=tree.string_get(strings5[10], strings5[6]);

				// The connection file path is the project folder plus a fixed subpath, the
				// database name read from the parameter tree, and a fixed extension.
				String connPath=projectDir+strings5[47]+""+database;
				String connFilename=connPath+strings5[48];

				//connect to that project
				String connDriverName=tree.string_get(strings5[13], strings5[56]);
				conn=JdbcExportHelper.createFileHandler(connDriverName, false, connFilename);	
			}
			//export the tables of this project
			exportTables(outputFolder,campaignNumber,conn,progressOutput);

		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}


	/**	
	 * Collects the flagged rows of the current trace table together with shot and receiver values and exports them
	 */
	protected void collectTraceRows(String outputFolder,String prefix)
	{
		int guardCheck = guardValue();
		try
		{

			// Builds an eight-column in-memory table; the column appended with the Bool type is
			// set to true for every row added.
			Table_Memory traceTable = new Table_Memory();
			int shotNumCol = traceTable.column_append(strings5[14],DataType.Int);
			int recNumCol = traceTable.column_append(strings5[40],DataType.Int);
			int dateCol = traceTable.column_append(strings5[36],DataType.Bool);
			int traceNumCol = traceTable.column_append(strings5[7],DataType.Int);
			int shotXCol = traceTable.column_append(strings5[26],DataType.Double);
			int shotYCol = traceTable.column_append(strings5[32],DataType.Double);
			int recXCol = traceTable.column_append(strings5[12],DataType.Double);
			int recYCol = traceTable.column_append(strings5[24],DataType.Double);
			
			Table_Abstract shotTable = RefractionModel.getInstance().shotTable();
			// The ID maps turn the reference keys stored on each trace row into row indices of the
			// shot and receiver tables.
			HashMap_Integer shotIDMap = shotTable.createMapID();
			int shotIndexCol = shotTable.column_indexOfColumn(strings5[46]);
			int ssxCol = shotTable.column_indexOfColumn(strings5[20]);
			int ssyCol = shotTable.column_indexOfColumn(strings5[1]);
			
			
			Table_Abstract recTable = RefractionModel.getInstance().receiverTable();
			HashMap_Integer recIDMap = recTable.createMapID();
			int rsxCol = recTable.column_indexOfColumn(strings5[9]);
			int rsyCol = recTable.column_indexOfColumn(strings5[17]);

			ITraceTable traceTableByShot = RefractionModel.getInstance().getTraceData().traceTable();
			int shotRefKeyCol = traceTableByShot.column_indexOfColumn(strings5[35]);
			int recRefKeyCol = traceTableByShot.column_indexOfColumn(strings5[43]);
			int traceRecNumCol = traceTableByShot.column_indexOfColumn(strings5[29]);
			int perfectCol = traceTableByShot.column_indexOfColumn(strings5[54]);
			int trcNumCol = traceTableByShot.column_indexOfColumn(strings5[28]);

			int trow = 0;
			int exportCount = 0;
			boolean stopped = false;
			// Rows whose flag column is not 1 are skipped. Example: flags 1, 0, 1 give two output
			// rows, exportCount 2, and one export.
			for(long trowid = 0;trowid<traceTableByShot.rowCount();trowid++)
			{
				int perfect = traceTableByShot.getInt(trowid, perfectCol);
				try
				{
					//a failed flow check stops the walk and uses the flag value as export count
					if(guardCheck!=0)
					{
						exportCount = perfect;
						stopped = true;
						break;
					}
					if(perfect!=1)
					{
						continue;
					}
					
					// trow tracks the index of the row just added, which holds because the table
					// starts empty and trow grows once per appended row.
					traceTable.row_increment();
					int shotRefKey = traceTableByShot.getInt(trowid, shotRefKeyCol);
					int recRefKey = traceTableByShot.getInt(trowid, recRefKeyCol);
					int recNum = traceTableByShot.getInt(trowid, traceRecNumCol);
					int trcNum = traceTableByShot.getInt(trowid, trcNumCol);
				
					// A key missing from a map makes the table access throw; the rethrow ends the
					// whole walk and nothing is exported.
					int srow = shotIDMap.get(shotRefKey);
					int shotNumber = shotTable.getInt(srow, shotIndexCol);
					double ssx = shotTable.getDouble(srow, ssxCol);
					double ssy = shotTable.getDouble(srow, ssyCol);

					int rrow = recIDMap.get(recRefKey);
					double rsx = recTable.getDouble(rrow, rsxCol);
					double rsy = recTable.getDouble(rrow, rsyCol);

					traceTable.putInt(trow, shotNumCol, shotNumber);
					traceTable.putInt(trow, recNumCol, recNum);
					traceTable.putBool(trow, dateCol, true);
					traceTable.putInt(trow, traceNumCol, trcNum);
					traceTable.putDouble(trow, shotXCol, ssx);
					traceTable.putDouble(trow, shotYCol, ssy);
					traceTable.putDouble(trow, recXCol, rsx);
					traceTable.putDouble(trow, recYCol, rsy);
					trow++;
				}
				catch (Exception e){throw processExceptionStatement(e);}

			}
			if(!stopped)
				exportCount = traceTable.row_count();
			
			try
			{
				if(exportCount>0)traceTable.exportColumn(outputFolder+prefix+strings5[51]);
			}
			catch (Exception e){throw processExceptionStatement(e);}

		
		}
		catch (Exception e)
		{
			// failures while collecting trace rows are ignored
		}
	}

	


	
	
	/**
	 * walk project root and process every project directory
	 */
	@Override
	public boolean execute(IProgressMonitor progressOutput)
	{
		// A non-zero guard value makes the directory walk stop after the first entry.
		int guardCheck = guardValue();
		try
		{

			/*
			 * initialize table for summary
			 */
			summaryTable = new Table_Memory();
			// The column indices are kept in fields because exportTables fills one summary row per
			// project using them.
			nameColumn = summaryTable.column_append(strings5[30], DataType.Text);
			shotCountColumn = summaryTable.column_append(strings5[37], DataType.Int);
			recCountColumn = summaryTable.column_append(strings5[3], DataType.Int);
			traceCountColumn = summaryTable.column_append(strings5[41], DataType.Int);
			shotRecCountColumn = summaryTable.column_append(strings5[21], DataType.Int);
			recTraceCountColumn = summaryTable.column_append(strings5[22], DataType.Int);
			
			String rootFolder;
			File 			root;
			File[] 			dirs;

			rootFolder=SharedApplicationData.staticsProjectPath();
			root=new File(rootFolder);
			// listFiles returns null when the root is not a readable directory; the loop then
			// throws, and the catch marks the action failed.
			dirs=root.listFiles();
			
			// walk all projects
			for(int i=0;i<dirs.length;i++)
			{
				if(dirs[i].isDirectory())
				{
					//process the project in this directory
					String name=dirs[i].getName();
					processProject(progressOutput,name);
				}
				// When the inherited initialized flag is set, the index jump ends the loop after
				// the current entry.
				if(initialized)
					i=10000000;
				if(guardCheck!=0)
					break;
			}
			
			// The summary is written even if some projects failed, since processProject records
			// errors instead of throwing.
			String summaryPath = outputFolder+strings5[23];
			summaryTable.exportColumn(summaryPath);

			return(true);
		}
		catch(Exception e)
		{
			// Records the failure and sets the inherited failure fields; if that itself throws,
			// the exception leaves unchecked through rethrow.
			try{ExceptionMonitor.add(e); failureReason = e.getMessage(); failed = true; }catch (Exception e3){throw GeometryExporter.<RuntimeException>rethrow(processExceptionStatement(e3));}
			if(RefractionModel.getActiveInstance()!=null)
			{
				// With an active model, the guard is stored as the local guard value plus one.
				guardCheck++;
				setGuard(guardCheck);
			}
			return(false);
		}
	}

	private static final String[] strings5;

	private static int guard;

	// decodes the string table used by this class
	static
	{
		String[] strings = new String[61];
		java.util.Arrays.fill(strings, "");
		int stringIndex = 0;
		GeometryExporter.setGuard(115);
		String s = "";
		int stringLength = s.length();
		char c = 18;
		int encode;
		String input;
		char[] localCharArray;
		int i = -1;
		decode:
		for (;;)
		{
			encode = 10;
			i++;
			if (i + c > s.length()) break;
			input = s.substring(i, i + c);
			int n = -1;
			for (;;)
			{
				localCharArray = input.toCharArray();
				int encodeLimit = localCharArray.length;
				char[] localCharArrayEncoded = localCharArray;
				int encodeLimitEncoded = encodeLimit;
				for (int encodeIndex = 0; encodeIndex < encodeLimitEncoded; encodeIndex++)
					localCharArrayEncoded[encodeIndex] = ((char) (localCharArrayEncoded[encodeIndex] ^ encode ^ (encodeIndex % 7 != 0 ? encodeIndex % 7 != 1 ? encodeIndex % 7 != 2 ? encodeIndex % 7 != 3 ? encodeIndex % 7 != 4 ? encodeIndex % 7 != 5 ? 68 : 58 : 52 : 91 : 122 : 65 : 82)));
				String decodedString = new String(localCharArrayEncoded).intern();
				switch (n)
				{
					case 0:
						strings[stringIndex++] = decodedString;
						if ((i += c) >= stringLength)
							break decode;
						c = s.charAt(i);
						break;
					default:
						strings[stringIndex++] = decodedString;
						if ((i += c) >= stringLength)
						{
							s = ""; 
							stringLength = s.length();
							c = 22; 
							i = -1; 
							break;
						}
						c = s.charAt(i);
						continue decode;
				}
				encode = 72;
				i++;
				input = s.substring(i, i + c);
				n = 0;
			}
		}
		strings5 = strings;
	}
	
	/**
	 * Prefixes and the action name are taken from the string table, so it must be decoded before
	 * any instance exists, which the static initializer ensures.
	 */
	public GeometryExporter()
	{
		primaryPrefix = strings5[18];
		secondaryPrefix = strings5[27];
		tertiaryPrefix = strings5[8];
		suffix = strings5[33];
		actionName    = strings5[19];
		bufferSize = 1024;
		if (guardValue() == 0)
			return;
		// Reached only when the guard value is non-zero, and then replaces the model instances
		// with a single empty slot.
		RefractionModel.setInstances(new RefractionModel[1]);
	}
	
	public static void setGuard(int paramInt)
	{
		GeometryExporter.guard = paramInt;
	}
	
	public static int getGuard()
	{
		return guard;
	}
	
	/**
	 * Returns 0 while the guard is non-zero and 82 when it is 0; callers treat any non-zero result
	 * as the signal to stop early or reconnect.
	 */
	public static int guardValue()
	{
		if (getGuard() == 0)
			return 82;
		return 0;
	}

	private static Exception processExceptionStatement(Exception e)
	{
		return e;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
