/*
 * Treats each subfolder of the statics project path as a project (one name, compared
 * case-insensitively, is skipped) and opens that project's database. It reuses the current
 * RefractionModel's connection when the names match and otherwise builds a connection from the
 * project's parameter file. For each project it writes several tables and an active-trace listing
 * with shot and receiver coordinates as column exports. execute creates the shared summary table
 * first, and exportData adds one row per project holding the row counts of the exported tables.
 * After the loop, execute exports the summary table into outputFolder.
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
import com.BrasaLin.JDBC.JdbcCsvExporter;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.ColumnLogger;

import java.io.File;

public class ProjectDataExporter extends BaseAction
{
	/**
	 * Prefix of every export path; file names are concatenated to it directly with no separator
	 * added.
	 */
	public String outputFolder
	= "";
	/**
	 * Base names that exportData combines with fixed parts, and for shots fileSuffix, to form the
	 * names of the tables it queries.
	 */
	protected String shotBaseName;
	protected String recBaseName;
	protected String traceBaseName;
	protected String fileSuffix;
	
	/**
	 * Summary table, null until execute runs; exportData writes counts only when it exists.
	 */
	protected Table_Abstract resultTable;
	/**
	 * Column indexes returned by column_append, valid only for the resultTable created in the same
	 * execute call.
	 */
	protected int nameColumn;
	protected int shotCountColumn;
	protected int recCountColumn;
	protected int traceCountColumn;
	protected int shotExtraCountColumn;
	protected int recExtraCountColumn;
	
	/**
	 * Values come from the static strings table, which the static initialiser fills before any
	 * constructor runs.
	 */
	public ProjectDataExporter()
	{
		shotBaseName = strings[35];
		recBaseName = strings[46];
		traceBaseName = strings[23];
		fileSuffix = strings[18];
		actionName = strings[51];
		actionCode = 1024;
	}
	
	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try {
			{
                // A fresh table on each run, so counts from an earlier run are not carried over.
                resultTable = new Table_Memory();
                nameColumn = resultTable.column_append(strings[44], DataType.Text);
                shotCountColumn = resultTable.column_append(strings[12], DataType.Int);
                recCountColumn = resultTable.column_append(strings[16], DataType.Int);
                traceCountColumn = resultTable.column_append(strings[5], DataType.Int);
                shotExtraCountColumn = resultTable.column_append(strings[59], DataType.Int);
                recExtraCountColumn = resultTable.column_append(strings[28], DataType.Int);
                
                String projectPath = SharedApplicationData.staticsProjectPath();
                File projectDir = new File(projectPath);
                // File.listFiles gives no guaranteed order, so the order of summary rows follows
                // whatever the file system returns.
                File[] subDirs = projectDir.listFiles();
                for (int i=0; i<subDirs.length; i++)
                {
                    // Plain files in the project folder are ignored; only directories count as
                    // projects.
                    if (subDirs[i].isDirectory())
                    {
                        String projectName = subDirs[i].getName();
                        processProject(monitor, projectName);
                    }
                    // Pushing i past any realistic length ends the loop, so cancellation takes
                    // effect only between projects, never inside one.
                    if (cancelled) { i=10000000; }
                }
                
                // Reached after a cancelled loop too, so a partial summary is still exported.
                String exportPath = outputFolder + strings[32];
                resultTable.exportColumn(exportPath);                
                return true;
            }
		}
	    catch (Exception ex) { ExceptionMonitor.add(ex); errorMessage = ex.getMessage(); hasError = true; }
	    // Reached only through the catch above, after errorMessage and hasError have been set.
	    return false;
	}
	
	
	/**
	 * Picks the database for one project and hands it to exportData; an exception here is logged
	 * and swallowed, so one failing project does not stop the loop in execute.
	 */
	protected void processProject(IProgressMonitor monitor, String projectName)
	{
		try
		{
			{
			    if (projectName.equalsIgnoreCase(strings[50])) return;
			    monitor.setMessage_Level1(strings[24] + projectName);
			    monitor.setMessage_Level2(strings[42]);
			    System.out.println(strings[25] + projectName);
			                        
			    DatabaseConnection database;
			    
			    // Reuses the already open connection when the project is the current model,
			    // instead of opening a second one on the same files.
			    String dbCurrentName = RefractionModel.getCurrent().projectName();
		        if (dbCurrentName.equalsIgnoreCase(projectName))
		        {
		            database = RefractionModel.getCurrent().getDatabase();
		        }
		        else
		        {
				    // Folder path and project name are joined directly, as are the suffixes below.
				    String projectFileFolder = SharedApplicationData.staticsProjectPath() + "" + projectName;
				    String projectFilePath = projectFileFolder + strings[7];
				    
				    ParameterTree projectParams = new ParameterTree();
				    projectParams.read(projectFilePath);
				    // Database name and type come from the project's parameter file, and the
				    // folder, name and extension together form the file path given to
				    // createSource.
				    String projectDatabaseName = projectParams.string_get(strings[54], strings[22]);
				    String projectDatabaseFolderPath = projectFileFolder + strings[2];
				    String projectDatabasePath = projectDatabaseFolderPath + "" + projectDatabaseName;
				    String projectDatabaseFilePath = projectDatabasePath + strings[40];
				    String projectDatabaseType = projectParams.string_get(strings[53], strings[26]);
				    database = JdbcCsvExporter.createSource(projectDatabaseType, false, projectDatabaseFilePath);
		        }
                
			    exportData(outputFolder, projectName, database, monitor);
			}
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	/**
	 * Records this project in the summary table, saves two tables back to the database, then runs
	 * five queries whose row counts go into the summary and whose non-empty results are exported
	 * as files named after the project, and ends with the trace listing.
	 */
	public void exportData(String exportFolder, String projectName, DatabaseConnection database, IProgressMonitor monitor)
    {
	    try{{
		    Table_Abstract recTable = database.getTable(strings[4], strings[11], Pecos.MaxQueryRowCount);
            Table_Abstract shotTable = database.getTable(strings[58], strings[9], Pecos.MaxQueryRowCount);
            
            // Sentinel meaning no summary row; every count write below is guarded by
            // resultRecordRow >= 0, so counts are skipped when execute has not created
            // resultTable.
            int resultRecordRow = -9999;
            if( resultTable != null )
            {
                // row_increment returns the index of the new row, which all later puts for this
                // project use.
                resultRecordRow = resultTable.row_increment();
                try{{
                    // The inner try blocks rethrow the same exception through passThrough, so any
                    // failure jumps to the outer catch and the remaining exports for this project
                    // are skipped.
                    resultTable.putString(resultRecordRow, nameColumn, projectName);
                }} catch (Exception ex0) { throw passThrough(ex0); }
            }
            
		    String exportPath = exportFolder + "";
            
            try{{
				if (monitor != null) { monitor.setMessage_Level2(strings[8]); }
			}} catch (Exception ex0) { throw passThrough(ex0); }
            
            // Both tables are logged and saved before the five queries below run.
            ColumnLogger.logColumns(shotTable);
		    database.saveTable(shotTable, strings[55]);
		    
		    ColumnLogger.logColumns(recTable);
		    database.saveTable(recTable, strings[45]);            
		    
		    // -------------------------------- Shot -----------------------------
            Table_Abstract exportTable;
		    // Shot table name is base name plus a fixed part plus fileSuffix; the rec and trace
		    // names below take no suffix.
		    String shotTableName = shotBaseName + strings[0] + fileSuffix;
		    exportTable = database.getTable(strings[47], shotTableName, Pecos.MaxQueryRowCount);
		    // The count is stored even when it is zero, while the file below is written only when
		    // at least one row came back.
		    try{{if (resultRecordRow >= 0) resultTable.putInt(resultRecordRow, shotCountColumn, exportTable.row_count());}} catch (Exception ex0) { throw passThrough(ex0); }
		    try{{if (exportTable.row_count() > 0) exportTable.exportColumn(exportPath + projectName + strings[36]);}} catch (Exception ex0) { throw passThrough(ex0); }
		    
		    // -------------------------------- Rec -----------------------------
            String recTableName = recBaseName + strings[60];
            exportTable = database.getTable(strings[47], recTableName, Pecos.MaxQueryRowCount);
            try{{if (resultRecordRow >= 0) resultTable.putInt(resultRecordRow, recCountColumn, exportTable.row_count());}} catch (Exception ex0) { throw passThrough(ex0); }
            try{{if (exportTable.row_count() > 0) exportTable.exportColumn(exportPath + projectName + strings[21]);}} catch (Exception ex0) { throw passThrough(ex0); }
            
            // -------------------------------- Trace -----------------------------
            String traceTableName = traceBaseName + strings[56];
            exportTable = database.getTable(strings[47], traceTableName, Pecos.MaxQueryRowCount);
            try{{if (resultRecordRow >= 0) resultTable.putInt(resultRecordRow, traceCountColumn, exportTable.row_count());}} catch (Exception ex0) { throw passThrough(ex0); }
            try{{if (exportTable.row_count() > 0) exportTable.exportColumn(exportPath + projectName + strings[52]);}} catch (Exception ex0) { throw passThrough(ex0); }
            
            // -------------------------------- Extra Shot -----------------------------
            String extraShotTableName = shotBaseName + strings[19] + fileSuffix;
            // The extra shot and extra rec queries pass a different first argument to getTable
            // than the three before them.
            exportTable = database.getTable(strings[57], extraShotTableName, Pecos.MaxQueryRowCount);
            try{{if (resultRecordRow >= 0) resultTable.putInt(resultRecordRow, shotExtraCountColumn, exportTable.row_count());}} catch (Exception ex0) { throw passThrough(ex0); }
            try{{if (exportTable.row_count() > 0) exportTable.exportColumn(exportPath + projectName + strings[41]);}} catch (Exception ex0) { throw passThrough(ex0); }
            
            // -------------------------------- Extra Rec -----------------------------
            String extraRecTableName = recBaseName + strings[29];
            exportTable = database.getTable(strings[57], extraRecTableName, Pecos.MaxQueryRowCount);
            try{{if (resultRecordRow >= 0) resultTable.putInt(resultRecordRow, recExtraCountColumn, exportTable.row_count());}} catch (Exception ex0) { throw passThrough(ex0); }
            try{{if (exportTable.row_count() > 0) exportTable.exportColumn(exportPath + projectName + strings[1]);}} catch (Exception ex0) { throw passThrough(ex0); }
                        
            // -------------------------------- Traces and Shot/Rec positions -----------------------------
            exportTraceRecords(exportPath, projectName);
        }
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}

    /**
     * Builds one output row per active trace, joining the trace table to the shot and receiver
     * tables by ID to fetch coordinates. Unlike the other methods, it discards exceptions without
     * logging them.
     */
    protected void exportTraceRecords(String exportFolder, String projectName)
    {
		try{{
		    Table_Memory exportTable = new Table_Memory();
            int shotColumn = exportTable.column_append(strings[6], DataType.Int);
            int recColumn = exportTable.column_append(strings[30], DataType.Int);
            int activeColumn = exportTable.column_append(strings[14], DataType.Bool);
            int traceColumn = exportTable.column_append(strings[3], DataType.Int);
            int shotXColumn = exportTable.column_append(strings[38], DataType.Double);
            int shotYColumn = exportTable.column_append(strings[20], DataType.Double);
            int recXColumn = exportTable.column_append(strings[13], DataType.Double);
            int recYColumn = exportTable.column_append(strings[15], DataType.Double);

            // Loads a separate RefractionModel for any project that is not the current one.
            RefractionModel project = RefractionModel.getCurrent().projectName().equalsIgnoreCase(projectName) ? RefractionModel.getCurrent() : new RefractionModel(projectName, true);
            Table_Abstract shotTable = project.shotTable();
            // createMapID maps a row ID to its row index, letting each trace's shot ID be resolved
            // to a shot-table row without scanning.
            HashMap_Integer xShotMap = shotTable.createMapID();
            int shotNumColumn = shotTable.column_indexOfColumn(strings[39]);
            int shotFileXColumn = shotTable.column_indexOfColumn(strings[48]);
            int shotFileYColumn = shotTable.column_indexOfColumn(strings[10]);

            Table_Abstract recTable = project.receiverTable();
            HashMap_Integer xRecMap = recTable.createMapID();
            int recFileXColumn = recTable.column_indexOfColumn(strings[27]);
            int recFileYColumn = recTable.column_indexOfColumn(strings[17]);

            // Iterate through each record of trace table

            int exportrow = 0;
            ITraceTable traceTable = project.getTraceData().traceTable();
            int traceShotIDColumn = traceTable.column_indexOfColumn(strings[43]);
            int traceRecIDColumn = traceTable.column_indexOfColumn(strings[37]);
            int traceRecColumn = traceTable.column_indexOfColumn(strings[49]);
            int traceActiveColumn = traceTable.column_indexOfColumn(strings[33]);
            int traceTraceColumn = traceTable.column_indexOfColumn(strings[34]);
            // The trace table is indexed by long rows, unlike the int-indexed tables used for
            // shots and receivers.
            for (long row=0; row<traceTable.rowCount(); row++)
            {
                // Only rows whose active value is exactly 1 are kept, so the active column of the
                // output is always written as true.
                try{{if (traceTable.getInt(row, traceActiveColumn) != 1) continue;}} catch (Exception ex0) { throw passThrough(ex0); }
                
                // exportrow stays equal to the index of the row just appended: after three active
                // traces it is 3, and rows 0 to 2 are filled.
                exportTable.row_increment();
                
                int shotID = traceTable.getInt(row, traceShotIDColumn);
                int recID = traceTable.getInt(row, traceRecIDColumn);
                int rec = traceTable.getInt(row, traceRecColumn);
                int trace = traceTable.getInt(row, traceTraceColumn);

                // Get shot position
                int rowShotFileXColumn = xShotMap.get(shotID);
                // The shot number comes from the shot table, while the receiver number is taken
                // straight from the trace row.
                int shot = shotTable.getInt(rowShotFileXColumn, shotNumColumn);
                double shotX = shotTable.getDouble(rowShotFileXColumn, shotFileXColumn);
                double shotY = shotTable.getDouble(rowShotFileXColumn, shotFileYColumn);

                // Get rec position
                int rowRecFileYColumn = xRecMap.get(recID);
                double recX = recTable.getDouble(rowRecFileYColumn, recFileXColumn);
                double recY = recTable.getDouble(rowRecFileYColumn, recFileYColumn);

                // Set record row in export table
                exportTable.putInt(exportrow, shotColumn, shot);
                exportTable.putInt(exportrow, recColumn, rec);
                exportTable.putBool(exportrow, activeColumn, true);
                exportTable.putInt(exportrow, traceColumn, trace);

                exportTable.putDouble(exportrow, shotXColumn, shotX);
                exportTable.putDouble(exportrow, shotYColumn, shotY);
                exportTable.putDouble(exportrow, recXColumn, recX);
                exportTable.putDouble(exportrow, recYColumn, recY);
                exportrow++;
            }
            
            try{{if (exportTable.row_count() > 0)
            {
                // The file is written only when at least one active trace was found.
                String exportFileName = exportFolder + projectName + strings[31];
                exportTable.exportColumn(exportFileName);
            }}} catch (Exception ex0) { throw passThrough(ex0); }
			
		}} catch (Exception ex) { }
    }

    /**
     * Lookup table of names, keys and path parts used throughout the class, filled once by the
     * static block below.
     */
    private static final String[] strings = new String[61];
    static {
        // Prefilling with empty strings keeps entries that the decoder does not reach from being
        // null.
        java.util.Arrays.fill(strings, "");
        {
            // Decodes two encoded blocks into consecutive entries, with currentIndex continuing
            // across both. Each segment is XORed with keyBase combined with a per-position value,
            // and the character right after a segment gives the length of the next one.
            int currentIndex = 0;
            String encoded = "";
            int encodedLen = encoded.length();
            char blockLen = 15;
            int offset = -1;
            // The first encoded block uses key 53, the second one key 70
            int keyBase = 53;
            int mode = -1;
            while (true) {
                offset++;
                // Math.min clamps both bounds, so an offset past the end yields an empty chunk
                // instead of an exception.
                String chunk = encoded.substring(Math.min(offset, encoded.length()), Math.min(offset + blockLen, encoded.length()));
                char[] chars = chunk.toCharArray();
                for (int charIdx = 0; charIdx < chars.length; charIdx++) {
                    // The per-position value repeats every 7 characters; index 6 falls to default.
                    // For example, character 9 gives 9 % 7 = 2, so keyMod is 1 and with keyBase 53
                    // the XOR key is 53 ^ 1 = 52.
                    int key = (charIdx % 7);
                    int keyMod = 0;
                    switch (key) {
                        default:
                            keyMod = 92;
                            break;
                        case 1:
                            keyMod = 95;
                            break;
                        case 2:
                            keyMod = 1;
                            break;
                        case 3:
                            keyMod = 12;
                            break;
                        case 4:
                            keyMod = 37;
                            break;
                        case 0:
                            keyMod = 25;
                            break;
                        case 5:
                            keyMod = 25;
                            break;
                    }
                    char originalChar = chars[charIdx];
                    int key2 = keyBase ^ keyMod;
                    char newChar = (char)(originalChar ^ key2);
                    chars[charIdx] = newChar;
                }
                // Interning makes decoded entries share the canonical String instance for equal
                // text.
                String decodedChunk = new String(chars).intern();
                strings[currentIndex++] = decodedChunk;

                // Worked offsets: the first segment spans [0,15), the character at 15 holds the
                // next length L, and the increment at the loop top moves to 16, so the next chunk
                // is [16,16+L).
                offset += blockLen;
                if (offset < encodedLen) {
                    blockLen = encoded.charAt(offset);
                    continue;
                }
                // mode becomes 0 only after the first block finishes, so the second block ends the
                // loop.
                if (mode == 0) {
                    break;
                }
                // Switches to the second block, which starts with length 13 and uses keyBase 70.
                encoded = "";
                encodedLen = encoded.length();
                blockLen = 13;
                offset = -1;
                keyBase = 70;
                mode = 0;
            }
        }
    }

    /**
     * Returns its argument unchanged, so throw passThrough(e) rethrows the original exception with
     * its type and stack trace intact.
     */
    private static Exception passThrough(Exception e) {
        return e;
    }
	
	/**
	 * No parameters need post-processing for this action.
	 */
	@Override
	protected void onParametersLoaded()
	{
	}
}
