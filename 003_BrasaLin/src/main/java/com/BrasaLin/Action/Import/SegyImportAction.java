/*
 * Imports SEGY files into a new project folder. It reads the grid size, header dictionary, input
 * files, project name and root folder from the action parameters, creates the project directory
 * and tables, then makes two passes over the files in the same order. The first pass feeds trace
 * coordinates into a shared CoordinateTransform. The second re-reads the traces in chunks of up to
 * 2000, snaps and projects coordinates with that transform, stamps extra header values and appends
 * each chunk to a trace table. Afterwards the tables go to a database file, and the dictionary
 * path, grid conversion, parser conflicts and a parameter tree of counts and header range are
 * saved; each setup step reports failure through failureReason and failed.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Project.ProjectCreator;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcExportHelper;
import com.BrasaLin.Math.CoordinateTransform;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

/**
 * Keeps all per-run state in fields that no method here resets, so the lists, counters, header
 * range and tables built by one execute call belong to that run.
 */
public class SegyImportAction extends BaseAction {
    protected String rootPath = "";          // The root folder for all PECOS projects
    protected String projectName = "";       // The name of the project to create
    protected String projectPath = "";       // The full path for this project
    protected String traceTablePath = "";

    /**
     * Filled from the parameters by loadSegyFiles; a name whose file fails isFileOK stays in this
     * list but gets no entry in segyFiles.
     */
    protected ArrayList<String> fileNames = null;
    /**
     * Holds only files that passed isFileOK, in parameter order; both passes in execute walk this
     * list in that order, so file IDs follow it.
     */
    protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();

    protected String gridSizeName = "";      // The name of the grid size used by this project
    protected String description = "";

    /**
     * Sum of traceCount over segyFiles and the divisor for the progress percentage; loadSegyFiles
     * rejects a total below 1.
     */
    protected long totalTraceCount = 0;      // The total number of traces in all SEGY files
    /**
     * Cumulative across files, so with totalTraceCount 10000 and 2500 traces read the monitor
     * shows 25.0 percent even partway into a second file; a chunk counts here whether or not
     * storeEnsemble managed to append it.
     */
    protected long importedTraceCount = 0;   // The number of SEGY traces imported so far
    /**
     * One instance is shared by every Segy in segyFiles and decodes every trace header;
     * loadDictionary may swap in inputSegyDictionary, which is why it must run before
     * loadSegyFiles.
     */
    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
    /**
     * When a caller sets this before execute, loadDictionary assigns the reference to
     * segyDictionary, so both fields name the same object.
     */
    public Segy_Dictionary inputSegyDictionary = null;
    /**
     * loadGridSize gives it one bin size for both axes; storeEnsemble uses it for inline and
     * crossline values, and execute saves it into the project.
     */
    protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();

    /**
     * Written through headerParser, which createTables binds to it; its row count feeds the
     * progress text and the saved info parameters.
     */
    protected Table_Abstract headerTable = new Table_Memory();
    protected TableParser headerParser;

    protected Table_Abstract
            ensembleTable = new Table_Memory();
    protected TableParser ensembleParser;

    /**
     * Gets one row per imported file; the three column indexes below are set by createTables, so
     * rows can only be written after that call.
     */
    protected Table_Abstract fileTable = new Table_Memory();
    protected int fileIdColumn;
    protected int fileNameColumn;
    protected int directoryColumn;

    /**
     * Created lazily by storeEnsemble from the first stored ensemble, closed with
     * finishedAppending in execute and then set to null.
     */
    protected TraceTable_Huge traceTable;

    /**
     * Sum of the counts returned by appendEnsemble; it can fall below importedTraceCount when
     * storeEnsemble catches an exception.
     */
    protected long appendedTraceCount = 0;   // The total number of traces appended
    /**
     * Start at opposite extremes so the first trace value sets both; if no value is ever seen they
     * are saved unchanged, the max as Integer.MIN_VALUE and the min as Integer.MAX_VALUE.
     */
    protected int maxHeaderValue = Integer.MIN_VALUE;
    protected int minHeaderValue = Integer.MAX_VALUE;

    /**
     * The same value goes into the file table row and, through storeEnsemble, into that file's
     * ensembles, which ties traces to their file row.
     */
    protected int ensembleCounter = 999; // This value will be incremented to 1000 for the first imported Segy file

    protected long counter = 999L;

    /**
     * Fixed snapping step for the transform's gridX in importSegyFile, independent of the size
     * loadGridSize sets in gridConversion.
     */
    double binSize = 20.0;

    protected ProjectCreator projectCreator = null;

    /**
     * Shared by both passes: computeSegyGeometry sends coordinates through unproject and execute
     * calls finish, then importSegyFile reads gridX, slope, intercept, outX and outY after each
     * project call.
     */
    protected CoordinateTransform coordinateTransform = new CoordinateTransform();



    /**
     * Sets the inherited actionName and bufferSize; the import methods use their own local
     * bufferSize sized from the trace length rather than this field.
     */
    public  SegyImportAction() {
       actionName = strings8[76];
       bufferSize = 1024;
    };

    @Override protected void onParametersLoaded() {
        // Do nothing
    }

    //=============================== createTables ================================
    ///
    ///   Create the tables used by this segy import action. If an
    ///   exception occurs, return false to indicate failure. If an
    ///   exception is not encountered, return true to indicate success.

    protected boolean createTables() {
        // Column indexes returned by column_append are kept in fields so importSegyFile can write
        // each file row by index.
        try {
            fileTable.setName(strings8[66]);
            fileIdColumn = fileTable.column_append(strings8[82], DataType.Int);
            fileNameColumn = fileTable.column_append(strings8[37], DataType.Text);
            directoryColumn = fileTable.column_append(strings8[21], DataType.Text);

            // Creates a subdirectory under projectPath and keeps the returned path, so projectPath
            // must already name the project folder; execute ensures this by calling
            // confirmSubDirectoryExists before this method.
            traceTablePath = Tools_FileSystem.confirmSubDirectoryExists(projectPath, strings8[46]);

            ensembleTable.setName(strings8[14]);
            // Each parser is bound to its table here; storeEnsemble hands every stored ensemble to
            // both, and execute later saves their conflicts.
            ensembleParser = new TableParser(ensembleTable);

            headerTable.setName(strings8[80]);
            headerParser = new TableParser(headerTable);
            return true;
        }
        catch(Exception caught) {
            ExceptionMonitor.add(caught);
            failureReason = caught.getMessage();
            failed = true;
            return false;
        }
    }
    //============================= end of createTables ==============================



    //=============================== checkEnvironment ================================
    ///
    ///   Check that all assumptions made by this action are met.

    protected boolean checkEnvironment() {
        // Returns true unconditionally, so this step never stops execute.
        return true;
    }
    //============================= end of checkEnvironment ==============================



    //============================= loadGridSize ===========================
    ///
    ///   Load the lookup grid size name that will be used by this
    ///   project.

    protected boolean loadGridSize() {
        try {
            if (!parameters.string_exists(strings8[53])) {
                failureReason = strings8[72];
                failed = true;
                return false;
            }
            gridSizeName = parameters.string_get(strings8[61]);
            // Any name other than strings8[57] (case ignored) is replaced by strings8[25], so
            // gridSizeName ends as either a case variant of strings8[57] or strings8[25].
            if (!gridSizeName.equalsIgnoreCase(strings8[57])) {
                gridSizeName = strings8[25];
            }
            // Square bins: the single size from Pecos.gridSize is applied to both axes of
            // gridConversion.
            double size = Pecos.gridSize(gridSizeName);
            gridConversion.setBinSize(size,size);
            return true;
        }
        catch(Exception caught) {
            ExceptionMonitor.add(caught);
            failureReason = caught.getMessage();
            failed = true;
            return false;
        }
    }
    //======================== end of loadGridSize =========================



    //============================= loadSegyFiles ========================
    ///
    ///   Verify that the SEGY files listed in the action parameters exist.
    ///   Create Segy objects for each valid SEGY file.

    protected boolean loadSegyFiles() {
        String[] stringSentinel = ImportAction.stringSentinel();
        try {
            if (!parameters.stringList_exists(strings8[91])) {
                failureReason = strings8[98];
                failed = true;
                return false;
            }
            fileNames = parameters.stringList_get(strings8[66]);
            // Each name becomes a Segy; files failing isFileOK are skipped without an error, so
            // only a list with no usable traces fails, through the total check below.
            for (String fileName : fileNames) {
                Segy segy = new Segy();
                segy.setFileName(fileName);
                boolean isFileOK = segy.isFileOK();
                // When stringSentinel is null this returns success after creating only the first
                // Segy, without adding it to segyFiles or counting its traces.
                if (stringSentinel == null) {
                    return true;
                }
                if (!isFileOK) {
                    continue;
                }
                // Every kept file shares this one dictionary object, so later setup changes to
                // segyDictionary's state reach all files.
                segy.setSegyDictionary(segyDictionary);
                segyFiles.add(segy);
                totalTraceCount += segy.traceCount();
            }
            // Fails when no file survived or every surviving file reports zero traces.
            if (totalTraceCount < 1) {
                failureReason = strings8[42];
                failed = true;
                return false;
            }
            return true;
        }
        catch(Exception caught) {
            ExceptionMonitor.add(caught);
            failureReason = caught.getMessage();
            failed = true;
            return false;
        }
    }
    //======================== end of loadSegyFiles ========================



    //=============================== resolvePaths ===============================
    ///
    ///   Build the projectPath string from the rootPath and projectName

    protected boolean resolvePaths() {
        try {
            if (!parameters.string_exists(strings8[75])) {
                failureReason = strings8[99];
                failed = true;
                return false;
            }
            rootPath = parameters.string_get(strings8[19]);
            // The root folder must already exist; only the project folder below it is created
            // later, in execute.
            if (!Tools_FileSystem.exists_path(rootPath)) {
                failureReason = strings8[24];
                failed = true;
                return false;
            }

            projectPath = rootPath + "" + projectName;
            // An existing project path is refused, so execute does not reuse or overwrite an
            // existing project folder.
            if (Tools_FileSystem.exists_path(projectPath)) {
                failureReason = strings8[50];
                failed = true;
                return false;
            }
            return true;
        }
        catch(Exception caught) {
            ExceptionMonitor.add(caught);
            failureReason = caught.getMessage();
            failed = true;
            return false;
        }
    }
    //============================= end of resolvePaths ==============================



    //============================= loadDictionary =========================
    ///
    ///   Use the Segy_Dictionary instance held by the inputSegyDictionary field, if there is one.
    ///
    ///   Otherwise set the SEGY dictionary file path from the action parameters into the
    ///   dictionary. If the file name is not valid, this method returns false,
    ///   otherwise it returns true.

    protected boolean loadDictionary() {
        String[] stringSentinel = ImportAction.stringSentinel();
        try {
            if (inputSegyDictionary != null) {
                segyDictionary = inputSegyDictionary;
                // With a caller-supplied dictionary and a non-null stringSentinel no parameter is
                // read; otherwise the parameter path below runs on whichever object segyDictionary
                // now holds.
                if (stringSentinel != null) {
                    return true;
                }
            }
            if (!parameters.string_exists(strings8[90])) {
                failureReason = strings8[34];
                failed = true;
                return false;
            }
            String dictionaryName = parameters.string_get(strings8[16]);
            // The name is recorded on segyDictionary and checked with isFileNameValid; an invalid
            // name fails the action with strings8[65] as the reason.
            segyDictionary.setOpenFileName(dictionaryName);
            if (!segyDictionary.isFileNameValid()) {
                failureReason = strings8[65];
                failed = true;
                return false;
            }
            return true;
        }
        catch(Exception caught) {
            ExceptionMonitor.add(caught);
            failureReason = caught.getMessage();
            failed = true;
            return false;
        }
    }
    //======================== end of loadDictionary ========================



    //============================== loadProjectName =============================
    ///
    ///   Load the name of the project to create from the action parameters

    protected boolean loadProjectName() {
        try {
            if (!parameters.string_exists(strings8[2])) {
                failureReason = strings8[9];
                failed = true;
                return false;
            }
            projectName = parameters.string_get(strings8[55]);
            // At least two characters are required, so an empty or one-character name is rejected
            // with strings8[35] as the reason.
            if (projectName.length() > 1) {
                return true;
            }
            failureReason = strings8[35];
            failed = true;
            return false;
        }
        catch(Exception caught) {
            ExceptionMonitor.add(caught);
            failureReason = caught.getMessage();
            failed = true;
            return false;
        }
    }
    //============================ end of loadProjectName ============================



    @Override public boolean execute(IProgressMonitor monitor) {
        String[] stringSentinel = ImportAction.stringSentinel();
        try {
            String databaseName = strings8[38];

            // Setup runs in this order and stops at the first failure; loadDictionary precedes
            // loadSegyFiles because each Segy captures the segyDictionary reference, and
            // resolvePaths needs the projectName that loadProjectName sets.
            if (!loadGridSize()) { return false; }
            if (!checkEnvironment()) { return false; }
            if (!loadDictionary()) { return false; }
            if (!loadSegyFiles()) { return false; }
            if (!loadProjectName()) { return false; }
            if (!resolvePaths()) { return false; }

            // The folder is created only after resolvePaths confirmed it did not exist; the
            // returned path replaces projectPath for every later step.
            projectPath = Tools_FileSystem.confirmSubDirectoryExists(rootPath,projectName);

            // The tables need projectPath, so they are created after the paths are resolved.
            if (!createTables()) { return false; }

            // First pass: every file goes through coordinateTransform before any file is imported,
            // because the import pass reads transform state that finish completes.
            geometry:
            {
                for (Segy segy : segyFiles) {
                    // A null stringSentinel leaves the block at once, skipping finish.
                    if (stringSentinel == null) {
                        break geometry;
                    }
                    // Once initialized is true the remaining files are skipped, but finish still
                    // runs.
                    if (!initialized) {
                        computeSegyGeometry(segy, monitor);
                    }
                }
                coordinateTransform.finish();
            }

            // Second pass: the same files are read again in the same order and appended to the
            // trace table through storeEnsemble.
            importing:
            {
                for (Segy segy : segyFiles) {
                    if (stringSentinel == null) {
                        break importing;
                    }
                    if (!initialized) {
                        importSegyFile(segy,monitor);
                    }
                }
                // If storeEnsemble never ran, traceTable is still null and this call throws, which
                // the outer catch turns into a failed result.
                traceTable.finishedAppending(null);
            }

            // If initialized turned true during either pass, the partly built project folder is
            // removed and execute fails with strings8[32].
            if (initialized) {
                Tools_FileSystem.deletePathIfExists(projectPath);
                failureReason = strings8[32];
                failed = true;
                return false;
            }
            // Drops the reference to the appended trace table; the wrapper below is built from
            // traceTablePath alone.
            traceTable = null;

            monitor.setMessage_Level1(strings8[73]);
            // The instance is not kept, so only what its constructor does with traceTablePath
            // matters here.
            new TraceTable_Huge_Wrapper(traceTablePath);
            monitor.setMessage_Level1(strings8[27]);

            // A table folder is nested inside an export folder inside the project, and the
            // database file is placed in the table folder.
            String exportPath = Tools_FileSystem.confirmSubDirectoryExists(projectPath,strings8[63]);
            String tablePath = Tools_FileSystem.confirmSubDirectoryExists(exportPath, strings8[11]);
            // The file table is also saved directly under projectPath, apart from the database
            // export.
            fileTable.saveToPath(projectPath);

            String databasePath = tablePath + strings8[64];

            DatabaseConnection connection = JdbcExportHelper.createFileHandler(databaseName, false, databasePath);
            long start = System.currentTimeMillis();
            // Each table goes through exportTable twice, once without and once with the extra 0
            // argument; the elapsed milliseconds for all six calls are printed.
            connection.exportTable(headerTable);
            connection.exportTable(headerTable,0);
            connection.exportTable(ensembleTable);
            connection.exportTable(ensembleTable,0);
            connection.exportTable(fileTable);
            connection.exportTable(fileTable,0);
            long end = System.currentTimeMillis();
            System.out.println(strings8[47] + Long.toString(end-start));

            // Columns are added to the exported tables named strings8[80] and strings8[14]; each
            // addColumn runs before the statement formatted right after it, and the pairs run in
            // this order.
            connection.addColumn(strings8[80], strings8[93], DataType.Bool);
            connection.execute(String.format(strings8[74], strings8[93]));

            connection.addColumn(strings8[14], strings8[93], DataType.Bool);
            connection.execute(String.format(strings8[18], strings8[93]));

            connection.addColumn(strings8[80], strings8[43], DataType.Double);
            connection.execute(String.format(strings8[97], strings8[39], strings8[59]));

            connection.addColumn(strings8[80], strings8[56], DataType.Double);
            connection.execute(String.format(strings8[81], strings8[83], strings8[54]));

            connection.addColumn(strings8[80], strings8[29], DataType.Double);
            connection.execute(String.format(strings8[81], strings8[4], strings8[36]));

            connection.addColumn(strings8[14], strings8[39], DataType.Double);
            connection.execute(String.format(strings8[62], strings8[39], strings8[23]));

            connection.addColumn(strings8[14], strings8[83], DataType.Double);
            connection.execute(String.format(strings8[92], strings8[83], strings8[54]));

            connection.addColumn(strings8[14], strings8[4], DataType.Double);
            connection.execute(String.format(strings8[92], strings8[4], strings8[36]));

            // The dictionary is pointed at a path built from projectPath, strings8[94] and
            // Segy_Dictionary.dictionaryFileName; the same path is stored in infoParameters below.
            String dictionaryFile  = Segy_Dictionary.dictionaryFileName;
            String segyDictPath = projectPath + strings8[94] + dictionaryFile;
            segyDictionary.setFileName(segyDictPath);

            String gridPath = projectPath + strings8[68];
            // Saves the bin size that loadGridSize set, alongside the project.
            gridConversion.save(gridPath);

            ParameterTree infoParameters = new ParameterTree();

            Date date = new Date();
            // One timestamp string is taken once and reused for three keys, so they always match.
            String timeStamp = date.toString();

            infoParameters.string_put(strings8[96], databaseName);
            infoParameters.string_put(strings8[61], gridSizeName);
            infoParameters.string_put(strings8[52], description);

            infoParameters.bool_put(strings8[58], true);
            infoParameters.bool_put(strings8[60], true);
            infoParameters.bool_put(strings8[6], true);

            // Row counts are read after all parsing is done; the trace count stored is
            // appendedTraceCount, which counts only traces the trace table accepted.
            infoParameters.int_put(strings8[69], headerTable.row_count());
            infoParameters.int_put(strings8[95], ensembleTable.row_count());
            infoParameters.long_put(strings8[67], appendedTraceCount);

            infoParameters.string_put(strings8[15], strings8[84]);
            infoParameters.string_put(strings8[16], segyDictPath);

            infoParameters.string_put(strings8[28], timeStamp);
            infoParameters.string_put(strings8[44], timeStamp);
            infoParameters.string_put(strings8[88], timeStamp);

            // The range gathered by updateHeaderRange over all files and chunks.
            infoParameters.int_put(strings8[30], maxHeaderValue);
            infoParameters.int_put(strings8[22], minHeaderValue);

            String parameterFilePath = projectPath + strings8[87];

            infoParameters.save(parameterFilePath);

            String headerConflictPath = projectPath + strings8[17];
            // Conflicts that the two parsers collected during the storeEnsemble calls are written
            // to separate files under projectPath.
            headerParser.saveConflicts(headerConflictPath);

            String ensembleConflictPath = projectPath + strings8[49];
            ensembleParser.saveConflicts(ensembleConflictPath);

            return true;
        }
        catch(Exception caught) {
            // Unlike the initialized path above, this catch leaves projectPath in place.
            ExceptionMonitor.add(caught);
            failureReason = caught.getMessage();
            failed = true;
            return false;
        }
    }

    /**
     * Widens maxHeaderValue and minHeaderValue with one integer header entry from every trace in
     * the ensemble; the range spans all ensembles and files because the fields are not reset.
     */
    protected void updateHeaderRange(Ensemble ensemble) {
        String[] stringSentinel = ImportAction.stringSentinel();
        try {
            // An ensemble whose dictionary lacks the checked entry leaves the range untouched.
            if (!ensemble.dictionary().containsEntry(strings8[86], strings8[5])) {
                return;
            }
            int entryIndex = ensemble.dictionary().getEntryIndex(strings8[12], strings8[7]);

            int traceIndex = 0;
            while (traceIndex < ensemble.traceCount()) {
                // Example: with the range at 5..9 and trace values 3, 7 and 12, the range becomes
                // 3..12.
                int traceValue = ensemble.trace(traceIndex).header().getInt(entryIndex);
                maxHeaderValue = Math.max(maxHeaderValue, traceValue);
                minHeaderValue = Math.min(minHeaderValue, traceValue);
                traceIndex++;
                // A null stringSentinel stops the scan after the first trace.
                if (stringSentinel == null) {
                    return;
                }
            }
        }
        catch(Exception caught) {
            // Errors are logged but not rethrown, so one bad ensemble does not stop the import.
            ExceptionMonitor.add(caught);
        }
    }

    /**
     * firstTrace is the traceOffset from importSegyFile: the chunk's first trace index within the
     * current file, which starts again at 0 for each file.
     */
    protected void storeEnsemble(long firstTrace, Ensemble ensemble) {
        try {
            // The range is read before this method sets any header value.
            updateHeaderRange(ensemble);
            Tools_Ensemble.setHeaderValue(ensemble, strings8[12], strings8[13], 0, 0, 0);
            // Writes the current file's ensembleCounter, so the ensemble carries the same ID as
            // its file table row.
            Tools_Ensemble.setHeaderValue(ensemble, strings8[12], strings8[89], 0, ensembleCounter, 0);
            Tools_Ensemble.setHeaderLong(ensemble, strings8[12], strings8[41], 0, firstTrace, 1L);
            Tools_Ensemble.setHeaderValue(ensemble, strings8[12], strings8[45], 0, 0, 0);
            // Both parsers see the ensemble before the -9999 values and computeInlineCrossline
            // below are applied.
            headerParser.handleEnsemble(ensemble);
            ensembleParser.handleEnsemble(ensemble);
            // The entry strings8[1] gets -9999 when the shared dictionary lacks strings8[10] or
            // the ensemble's dictionary lacks strings8[1]; otherwise it keeps the value read from
            // the file.
            if (!segyDictionary.hasEntry(strings8[12], strings8[10])) {
                Tools_Ensemble.setHeaderValue(ensemble, strings8[12], strings8[1], 0, -9999, 0);
            }
            if (!ensemble.dictionary().containsEntry(strings8[12], strings8[1])) {
                Tools_Ensemble.setHeaderValue(ensemble, strings8[12], strings8[1], 0, -9999, 0);
            }
            // These six entries are set to -9999 for every stored ensemble, whatever the checks
            // above found.
            Tools_Ensemble.setHeaderValue(ensemble, strings8[12], strings8[85], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings8[12], strings8[3], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings8[12], strings8[48], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings8[12], strings8[31], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings8[12], strings8[79], 0, -9999, 0);
            Tools_Ensemble.setHeaderValue(ensemble, strings8[12], strings8[33], 0, -9999, 0);
            // Uses the bin size that loadGridSize put in gridConversion, after importSegyFile has
            // already snapped and projected the coordinates.
            Tools_Ensemble.computeInlineCrossline(ensemble, gridConversion);
            if (traceTable == null) {
                // Built once, from whichever ensemble is stored first, and reused for every later
                // chunk and file.
                traceTable = new TraceTable_Huge(traceTablePath,strings8[12],ensemble,6);
            }
            long count = traceTable.appendEnsemble(ensemble);
            // Only counts returned by appendEnsemble are added; a chunk that throws before this
            // line adds nothing.
            appendedTraceCount += count;
        }
        catch(Exception caught) {
            // Errors are logged and swallowed, so importSegyFile goes on with the next chunk.
            ExceptionMonitor.add(caught);
        }
    }

    /**
     * Reads one file in chunks of up to 2000 traces, fills headers through the shared dictionary,
     * snaps one coordinate pair and projects another through coordinateTransform, then hands each
     * chunk to storeEnsemble.
     */
    protected void importSegyFile(Segy segy, IProgressMonitor monitor) {
        String[] stringSentinel = ImportAction.stringSentinel();
        try {
            if (initialized) {
                return;
            }
            String fileName = segy.fileName();
            fileName = Tools_FileSystem.convertToUnixFileName(fileName);
            File file = new File(fileName);

            // Incremented before the row is written, so the ID stored here is the one
            // storeEnsemble stamps into this file's ensembles.
            ensembleCounter++;
            int fileRow = fileTable.row_increment();
            fileTable.putInt(fileRow,fileIdColumn,ensembleCounter);
            // The name and parent-directory columns come from the Unix-style path built above.
            fileTable.putString(fileRow,fileNameColumn,file.getName());
            fileTable.putString(fileRow,directoryColumn,file.getParent());

            // One Ensemble serves every chunk of this file; clearTraces empties it at the start of
            // each chunk.
            Ensemble ensemble = new Ensemble();
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
            // Adds the file ID entry to the header dictionary this file's traces use.
            ensemble.dictionary().addEntry(strings8[12],strings8[82],DataType.Int);
            long traceCount;
            long traceOffset = 0;
            int maxTrace = 2000;
            int bytesPerTrace = segy.bytesPerTrace();
            // Sized for a full chunk: with bytesPerTrace 4240 the buffer holds 4240 × 2000 =
            // 8,480,000 bytes.
            int bufferSize = bytesPerTrace * maxTrace;
            ByteBuffer ensembleBuffer = ByteBuffer_Shared.buffer(0, bufferSize);
            // The buffer takes the byte order from the file's binary header, so fillTraceHeader
            // reads multi-byte values in the file's order.
            ensembleBuffer.order(segy.binaryHeader().byteOrder);
            String accessMode = "";
            RandomAccessFile inFile = new RandomAccessFile(segy.fileName(), accessMode);
            // Also stops between chunks once initialized becomes true.
            while (traceOffset < segy.traceCount() && !initialized) {
                // With 4500 traces, offsets 0, 2000 and 4000 give chunks of 2000, 2000 and 500
                // traces; the min clamps the last chunk to the file's final trace.
                traceCount = traceOffset + maxTrace - 1;
                traceCount = Math.min(traceCount,segy.traceCount()-1);
                traceCount = traceCount - traceOffset + 1;
                try {
                    // Guards the int cast below; with maxTrace 2000 a chunk holds at most 2000
                    // traces.
                    if (traceCount > Integer.MAX_VALUE)
                        throw new Exception(strings8[71]);
                }
                catch (Exception ex) {
                    throw ex;
                }

                int ensembleTraces = (int)traceCount;
                ensemble.clearTraces(false);
                chunk:
                {
                    if (ensembleTraces >= 1) {
                        // Trace data starts after the 3600 byte SEGY file header
                        long location = 3600L + (traceOffset * bytesPerTrace);
                        // With bytesPerTrace 4240 and traceOffset 2000 this seeks to 3600 +
                        // 8,480,000 = 8,483,600.
                        inFile.seek(location);
                        int numberOfBytes = ensembleTraces * segy.bytesPerTrace();
                        // The whole chunk is read into the backing array at once; trace i then
                        // starts at i × bytesPerTrace within it.
                        inFile.read(ensembleBuffer.array(), 0, numberOfBytes);
                        int traceIndex = 0;
                        while (traceIndex < ensembleTraces) {
                            //=== Add a Trace to Ensemble ===
                            EnsembleTrace ensembleTrace = ensemble.addTrace();
                            int sourceIndex = traceIndex * segy.bytesPerTrace();
                            try {
                                // Fills the new trace's header from its bytes at sourceIndex,
                                // using the layout held by the shared dictionary.
                                segyDictionary.fillTraceHeader(ensembleBuffer, sourceIndex, ensembleTrace.header());
                            } catch (Exception ex) {
                                throw ex;
                            }
                            traceIndex++;
                            // A null stringSentinel ends the header loop after one trace.
                            if (stringSentinel == null) {
                                break;
                            }
                        }
                        // The X index comes from the dictionary lookup when stringSentinel is
                        // non-null.
                        int ensembleXIndex = stringSentinel == null
                                ? traceIndex
                                : ensemble.dictionary().getEntryIndex(strings8[40], strings8[78]);
                        int ensembleYIndex = ensemble.dictionary().getEntryIndex(strings8[14],strings8[26]);
                        // Adds an integer entry that receives each trace's bin index below.
                        int ensembleIndex = ensemble.dictionary().addEntry(strings8[14],strings8[51],DataType.Int);

                        traceIndex = 0;
                        while (traceIndex < ensemble.traceCount()) {
                            EnsembleTrace ensembleTrace = ensemble.trace(traceIndex);
                            double coordX = ensembleTrace.header().getDouble(ensembleXIndex);
                            double coordY = ensembleTrace.header().getDouble(ensembleYIndex);
                            // After project, gridX is read from coordinateTransform together with
                            // its slope and intercept.
                            coordinateTransform.project(coordX,coordY);

                            // Rounds gridX to the nearest multiple of binSize: gridX 47 gives 0.5
                            // + 2.35 = 2.85, index 2, snapped gridX 40; the int cast truncates
                            // toward zero, so gridX -47 gives -1.85 and index -1.
                            int index = (int)(0.5+coordinateTransform.gridX/binSize);
                            double gridX = index * binSize;

                            // Puts the snapped distance back on the line y = slope·x + intercept:
                            // with slope 0.75, sqrt(1 + 0.5625) = 1.25, so gridX 40 gives unprojX
                            // 32 and unprojY 24 + intercept, a point 40 units along the line from
                            // (0, intercept).
                            double unprojX = gridX/Math.sqrt(1 + coordinateTransform.slope*coordinateTransform.slope);
                            double unprojY = unprojX * coordinateTransform.slope + coordinateTransform.intercept;
                            try {
                                // The bin index and the snapped coordinates overwrite the header
                                // values read from the file.
                                ensembleTrace.header().putInt(ensembleIndex, index);
                                ensembleTrace.header().putDouble(ensembleXIndex, unprojX);
                                ensembleTrace.header().putDouble(ensembleYIndex, unprojY);
                                traceIndex++;
                                // With a non-null stringSentinel the loop moves to the next trace;
                                // otherwise the break below ends it after one trace.
                                if (stringSentinel != null) {
                                    if (stringSentinel != null) {
                                        continue;
                                    }
                                }
                            }
                            catch (Exception ex) {
                                throw ex;
                            }
                            break;
                        }
                        // The second coordinate pair is replaced by the outX and outY that project
                        // produces for each trace.
                        ensembleXIndex = stringSentinel == null
                                ? traceIndex
                                : ensemble.dictionary().getEntryIndex(strings8[20], strings8[54]);
                        ensembleYIndex = ensemble.dictionary().getEntryIndex(strings8[80], strings8[36]);
                        traceIndex = 0;
                        while (traceIndex < ensemble.traceCount()) {
                            EnsembleTrace ensembleTrace = ensemble.trace(traceIndex);
                            double coordX = ensembleTrace.header().getDouble(ensembleXIndex);
                            double coordY = ensembleTrace.header().getDouble(ensembleYIndex);
                            try {
                                coordinateTransform.project(coordX,coordY);
                                ensembleTrace.header().putDouble(ensembleXIndex,coordinateTransform.outX);
                                ensembleTrace.header().putDouble(ensembleYIndex,coordinateTransform.outY);
                                traceIndex++;
                                // A null stringSentinel leaves the chunk block, skipping
                                // storeEnsemble and the count update.
                                if (stringSentinel == null) {
                                    break chunk;
                                }
                            }
                            catch (Exception ex) {
                                throw ex;
                            }
                        }
                        // Only chunks with at least one trace reach storeEnsemble.
                        storeEnsemble(traceOffset,ensemble);
                    }
                    // Counts every trace read in this chunk, whether or not it was stored.
                    importedTraceCount += ensemble.traceCount();
                }
                // Progress is reported after each chunk; the percentage is measured against
                // totalTraceCount across all files.
                String progressMessage = String.format(strings8[0],importedTraceCount,headerTable.row_count(),ensembleTable.row_count());
                monitor.setMessage_Level1(progressMessage);
                progressMessage = String.format(strings8[70],headerParser.totalConflicts(),ensembleParser.totalConflicts());
                monitor.setMessage_Level2(progressMessage);
                monitor.setPercentDone(100.0 * importedTraceCount / totalTraceCount);
                // Advances by the full chunk size; after the final shorter chunk traceOffset
                // passes traceCount and the loop ends.
                traceOffset += maxTrace;
                if (stringSentinel == null) {
                    break;
                }
            }
            inFile.close();
            // Prints running totals once this file is done.
            System.out.println(String.format(strings8[77],importedTraceCount,headerTable.row_count(),ensembleTable.row_count()));
            System.gc();
        }
        catch(Exception caught) {
            // An error ends this file's import and is logged; execute then moves on to the next
            // file.
            ExceptionMonitor.add(caught);
        }
    }

    /**
     * Reads the same chunks as importSegyFile but only passes each trace's coordinate pair to
     * coordinateTransform.unproject; it writes no table, and its only lasting effect is on
     * coordinateTransform.
     */
    protected void computeSegyGeometry(Segy segy, IProgressMonitor monitor) {
        String[] stringSentinel = ImportAction.stringSentinel();
        try {
            if (initialized) {
                return;
            }
            String fileName = segy.fileName();
            fileName = Tools_FileSystem.convertToUnixFileName(fileName);
            // The File object is not kept.
            new File(fileName);

            Ensemble ensemble = new Ensemble();
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
            long traceCount;
            long traceOffset = 0;
            int maxTrace = 2000;
            int bytesPerTrace = segy.bytesPerTrace();
            int bufferSize = bytesPerTrace * maxTrace;
            ByteBuffer ensembleBuffer = ByteBuffer_Shared.buffer(0, bufferSize);
            ensembleBuffer.order(segy.binaryHeader().byteOrder);
            String accessMode = "";
            RandomAccessFile inFile = new RandomAccessFile(segy.fileName(), accessMode);
            while (traceOffset < segy.traceCount() && !initialized) {
                traceCount = traceOffset + maxTrace - 1;
                traceCount = Math.min(traceCount,segy.traceCount()-1);
                traceCount = traceCount - traceOffset + 1;
                try {
                    if (traceCount > Integer.MAX_VALUE)
                        throw new Exception(strings8[8]);
                }
                catch (Exception ex) {
                    throw ex;
                }

                int ensembleTraces = (int)traceCount;
                ensemble.clearTraces(false);
                chunk:
                {
                    if (ensembleTraces >= 1) {
                        // Trace data starts after the 3600 byte SEGY file header
                        long location = 3600L + (traceOffset * bytesPerTrace);
                        inFile.seek(location);
                        int numberOfBytes = ensembleTraces * segy.bytesPerTrace();
                        inFile.read(ensembleBuffer.array(), 0, numberOfBytes);
                        int traceIndex = 0;
                        while (traceIndex < ensembleTraces) {
                            EnsembleTrace ensembleTrace = ensemble.addTrace();
                            int sourceIndex = traceIndex * segy.bytesPerTrace();
                            try {
                                segyDictionary.fillTraceHeader(ensembleBuffer, sourceIndex, ensembleTrace.header());
                                traceIndex++;
                                if (stringSentinel == null) {
                                    // Leaving the chunk block here skips the traceOffset advance,
                                    // and the null test after the block then ends the loop.
                                    break chunk;
                                }
                            }
                            catch (Exception ex) {
                                throw ex;
                            }
                        }
                    }
                    // Each trace's two header doubles are fed to unproject in trace order.
                    if (ensemble.traceCount() >= 1) {
                        int xIndex = ensemble.dictionary().getEntryIndex(strings8[80], strings8[54]);
                        int yIndex = ensemble.dictionary().getEntryIndex(strings8[80], strings8[36]);

                        int traceIndex = 0;
                        while (traceIndex < ensemble.traceCount()) {
                            EnsembleTrace ensembleTrace = ensemble.trace(traceIndex);
                            double coordX = ensembleTrace.header().getDouble(xIndex);
                            double coordY = ensembleTrace.header().getDouble(yIndex);
                            try {
                                coordinateTransform.unproject(coordX, coordY);
                                traceIndex++;
                                if (stringSentinel == null) {
                                    break chunk;
                                }
                            }
                            catch (Exception ex) {
                                throw ex;
                            }
                        }
                    }
                    // The advance sits inside the chunk block, so a break chunk leaves traceOffset
                    // unchanged; the null test right after ends the loop in that case.
                    traceOffset += maxTrace;
                }
                if (stringSentinel == null) {
                    break;
                }
            }
            inFile.close();
        }
        catch(Exception caught) {
            // Errors are logged; execute still processes the remaining files and calls finish.
            ExceptionMonitor.add(caught);
        }
    }



    /**
     * Table of 100 strings built once by the static block; every parameter key, message, table or
     * column name and format string in this class is an index into it.
     */
    private static final String[] strings8;

    static {
        // Builds the table by cutting a source string into pieces: each piece's length sits in
        // size, each piece is transformed char by char and stored, and the char after a piece
        // gives the next piece's length.
        String[] strings = new String[100];
        int stringsIndex = 0;
        String string = "";
        int length = string.length();
        int size = '!';
        int key = 82;
        boolean secondPart = false;
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = string.substring(offset, offset + size).toCharArray();
            for (int charIndex = 0; charIndex < chars.length; charIndex++) {
                int mask;
                // The mask cycles through seven values by position within the piece, so chars 0
                // and 7 use the same mask.
                switch (charIndex % 7) {
                    case 0:
                        mask = 66;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 83;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 57;
                        break;
                    default:
                        mask = 58;
                        break;
                }
                // Each char is XORed with key ^ mask; key is 82 for the first block and 99 for the
                // second.
                chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
            }
            // Interned so that equal strings share one instance.
            strings[stringsIndex++] = new String(chars).intern();
            offset += size;
            if (offset < length) {
                size = string.charAt(offset);
                continue;
            }
            // When the first block is used up, the state is reset for the second block with its
            // own starting size and key; using up the second block ends the loop.
            if (secondPart) {
                break;
            }
            // Continue with the second block of encoded strings
            string = "";
            length = string.length();
            size = '\u001d';
            offset = -1;
            key = 99;
            secondPart = true;
        }
        strings8 = strings;
    }

}
