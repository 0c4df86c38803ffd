/*
 * Holds the state of one open project as a lazily created singleton: parameters, the list of
 * seismic files, a header table with its id map, a trace table, polygons, geometry and two
 * refraction profiles. openProject must run first. It loads these in a fixed order and records the
 * project name only at the end, which blocks a second open. loadEnsemble fills an ensemble for one
 * uid, copies header-table columns onto each trace through the id map, can add SEG-Y data, then
 * writes a begin and end value per trace from the profiles. In most methods, errors are logged
 * with ExceptionMonitor and then swallowed.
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
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Action.Export.TraceTableTextExport;
import com.BrasaLin.Action.Import.CsvTraceTableImporter;
import com.BrasaLin.Action.ImportDispatcher;
import com.BrasaLin.Geometry.ProjectGeometry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcExportHelper;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Action.RefractionWindow;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.BrasaLin.Windows.Refraction.Database.TablePathDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.JOptionPane;

public class AvoProject {
    // <editor-fold defaultstate="collapsed" desc="File Handling">
    // <editor-fold defaultstate="collapsed" desc="Parameter File">
    public ParameterTree getParameters() {
        return parameters;
    }
        
    /**
     * Read from the parameter file by openProject; the count plus one is written back into the
     * tree.
     */
    protected int sessionCount = 0;
    protected ParameterTree parameters;
    protected String parameterFilePath;
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="File Log">

    public ArrayList<FileEntry> getFileEntries() {
        return fileEntries;
    }

    /**
     * Searches by the entry's stored index, not by its position in the list. A miss throws with
     * the requested index appended to the message, and that exception is logged and rethrown like
     * any other.
     */
    public String getFilePath(int index) throws Exception {
        try {
            // Get the identified file
            for (FileEntry entry : fileEntries) {
                if (entry.index == index) {
                    return entry.fullPath;
                }
            }
            throw new Exception(_strings[39]+index);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
        
    }
    
    /**
     * Takes the largest samples-per-trace over entries with an opened file. Entries without one
     * are skipped, so no usable files gives 0, and an error also gives 0.
     */
    public int getMaxSamplesPerTrace() {
        try {
            int total = 0;
            for (FileEntry f : fileEntries) {
                if (f.seismicFile == null) {
                    continue;
                }
                total = Math.max(total, f.seismicFile.samplesPerTrace());
            }
            return total;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return 0;
        }
    }
    
    /**
     * One row of the project's file table; seismicFile stays null unless the file exists and the
     * SEG-Y reader accepts it.
     */
    public static class FileEntry {
        public int index;
        public String fileName;
        public String directory;
        public String fullPath;
        public ISeismicFile seismicFile;
        
        private static boolean muted;
        public static void setMuted(boolean muted) {
            FileEntry.muted = muted;
        }
        static {
            if (!isMuted()) {
                setMuted(true);
            }

        }
        public static boolean isMuted() {
            return muted;
        }

        public static boolean isActive() {
            return !isMuted();
        }
    }
    /**
     * Scratch arrays filled by prepareColumns, one slot per header-table column; they start at 50
     * slots and are replaced by larger arrays when a table needs more.
     */
    protected int count = 0;
    protected int[] columnHeaderIndex = new int[50];
    protected DataType[] columnTypes = new DataType[50];
    protected boolean[] columnIsDouble = new boolean[50];
    protected Table_Abstract fileTable;
    protected ArrayList<FileEntry> fileEntries = new ArrayList<FileEntry>();
    
    // </editor-fold>    
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Singleton">
    protected static AvoProject instance;
    protected AvoProject() {
        // Hide the constructor
    }
    
    /**
     * Creates the single instance on first call; the constructor is protected so other code goes
     * through here.
     */
    public static AvoProject getInstance() {
        try {
            if (instance == null) {
                instance = new AvoProject();
            }
            return instance;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return null;
        }
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Geometry">
    protected ProjectGeometry geometry = new ProjectGeometry();

    public ProjectGeometry getGeometry() {
        return geometry;
    }
    protected String geometryPath;
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Polygons">

    public String getGeometryPath() {
        return geometryPath;
    }
    protected CurvePaintable polygons = new CurvePaintable();

    public CurvePaintable getPolygons() {
        return polygons;
    }
    /**
     * Writes the polygons to the path set by openProject, then broadcasts the change with the
     * polygons as payload. Nothing is broadcast if the save throws.
     */
    public void savePolygons() {
        try {
            polygons.save(polygonPath);
            Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygons);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    protected String polygonPath = "";
    
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Actions and UI">
    protected ImportDispatcher actions = new ImportDispatcher();

    public ImportDispatcher getActions() {
        return actions;
    }
    
    /**
     * Asks the component manager to show and lock the refraction window, puts it in Refraction
     * mode and opens it with no argument.
     */
    public void openRefractionWindow() {
        try {
            IComponentManager mgr = SharedApplicationData.singleton().getComponentManager();
            RefractionWindow wpf = (RefractionWindow) mgr.showAndLockComponent(
                RefractionWindow.class.getName(),
                _strings[19], _strings[49]);
        
            wpf.mode = RefractionWindow.Mode.Refraction;
            wpf.open(null);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Clears the shared dispatcher first so that only this action is queued when the window opens.
     */
    public void runAction(BaseAction action) {
        try {
            actions.clear();
            actions.add(action);
            openRefractionWindow();

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Project Info">
    protected String projectName = null;
    protected String projectDir;

    protected String subDirectory;
    public String getProjectDir() {
        return projectDir;
    }

    public String getSubDirectory() {
        return subDirectory;
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Database">
    protected DatabaseConnection database;

    public DatabaseConnection getDatabase() {
        return database;
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Trace Table">
    protected TraceTable_Huge_Wrapper traceTable;

    public TraceTable_Huge_Wrapper getTraceTable() {
        return traceTable;
    }

    /**
     * Drops the reference only; openTraceTable or openProject must run again before loadEnsemble
     * can use it.
     */
    public void closeTraceTable() {
        traceTable = null;
    }
    public void openTraceTable() {
        try {
            String filePath = projectDir+_strings[33];
            traceTable = new TraceTable_Huge_Wrapper(filePath);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * Queues an export and then an importer, each given a value under the same parameter key,
     * replacing anything queued before, and then opens the window.
     */
    public void runImportExport() {
        try {
            TraceTableTextExport export = new TraceTableTextExport();
            
            export.parameters.string_put(_strings[47], _strings[27]);
            CsvTraceTableImporter importer = new CsvTraceTableImporter();
            importer.parameters.string_put(_strings[47], _strings[29]);

            actions.clear();
            actions.add(export);
            actions.add(importer);
            openRefractionWindow();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Header Table">
    protected Table_Abstract headerTable;

    public Table_Abstract getHeaderTable() {
        return headerTable;
    }
    protected HashMap_Integer idMap;

    public HashMap_Integer getIdMap() {
        return idMap;
    }
    /**
     * Each array is grown when its length is not greater than the column count, to the count plus
     * 20; for example, a 50-column table replaces the 50-slot arrays with 70-slot ones. Every
     * column is registered in the ensemble dictionary under the table's name. The returned header
     * slot and its type are stored at the column's index, and Double and Float are flagged as
     * double so mapTableToTraces can pick the matching put call.
     */
    protected void prepareColumns(Ensemble ensemble, Table_Abstract tTable) {
        try {
            if (columnHeaderIndex.length <= tTable.column_count()) {
                columnHeaderIndex = new int[20+tTable.column_count()];
            }
            if (columnTypes.length <= tTable.column_count()) {
                columnTypes = new DataType[20+tTable.column_count()];
            }
            if (columnIsDouble.length <= tTable.column_count()) {
                columnIsDouble = new boolean[20+tTable.column_count()];
            }
            String tableName = tTable.name();
            for (int i = 0; i < tTable.column_count(); i++) {
                String colName = tTable.column_name(i);
                columnTypes[i] = tTable.column_type(i);
                columnHeaderIndex[i] = ensemble.dictionary().addEntry(tableName, colName, columnTypes[i]);
                columnIsDouble[i] = columnTypes[i]==DataType.Double || columnTypes[i]==DataType.Float;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Returns without changes when the ensemble dictionary lacks the id entry. Otherwise, each
     * trace's id is looked up in idMap, and the result is written to a uid header and used as the
     * header-table row to copy from.
     */
    public void mapTableToTraces(Ensemble ensemble) {
        try {
            // Import the header data
            if (!ensemble.dictionary().containsEntry(_strings[46], _strings[7])) {
                return;
            }
            int idColumn = ensemble.dictionary().getEntryIndex(_strings[46], _strings[7]);
            int uidColumn = ensemble.dictionary().addEntry(_strings[3], _strings[25], DataType.Int);

            // Populate the column type and entry storage arrays
            prepareColumns(ensemble, headerTable);

            // Go through each trace
            for (int t = 0; t < ensemble.traceCount(); t++) {
                Column_Abstract hdr = ensemble.trace(t).header();
                // Set the trace uid
                int traceId = hdr.getInt(idColumn);
                // The mapped value serves both as the stored uid and as the row index into
                // headerTable below.
                int uid = idMap.get(traceId);
                hdr.putInt(uidColumn, uid);

                // Copy in the table columns
                for (int c = 0; c < headerTable.column_count(); c++) {
                    int hdrColumn = columnHeaderIndex[c];
                    boolean isDouble = columnIsDouble[c];
                    // Float and Double columns are copied as doubles; every other type goes
                    // through getInt.
                    if (isDouble) {
                        hdr.putDouble(hdrColumn, headerTable.getDouble(uid, c));
                    } else {
                        hdr.putInt(hdrColumn, headerTable.getInt(uid, c));
                    }
                }
            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Resets mapped and flagged on every trace before mapping, so flags from an earlier load do
     * not carry over.
     */
    public void clearTraceFlagsAndMap(Ensemble ensemble, boolean map, boolean flag) {
        try {
            // First clear the traces
            for (int i = 0; i < ensemble.traceCount(); i++) {
                ensemble.trace(i).mapped = false;
                ensemble.trace(i).flagged = false;
            }

            // Then do the mapping
            mapTableToTraces(ensemble);


        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    // </editor-fold>
    
    protected double xStep;
    protected double[] rawValues;
    protected double[] interpolatedValues;
    protected double stepSize;
    protected double[] rawSamples;
    protected double[] interpolatedSamples;
    
    /**
     * Writes a begin and end value into two double headers on each trace. A positive start sample
     * gives a window of 20 units starting at that sample's time. Otherwise, the trace offset
     * indexes the two profiles.
     */
    protected void computeTraceRanges(Ensemble ensemble) {
        try {
            ensemble.dictionary().getEntryIndex(_strings[20], _strings[1]);
            int offsetIdx = ensemble.dictionary().getEntryIndex(_strings[46], _strings[44]);
            int beginIdx = ensemble.dictionary().addEntry(_strings[46], _strings[8], DataType.Double);
            int endIdx = ensemble.dictionary().addEntry(_strings[46], _strings[41], DataType.Double);
            int startSampleIdx = ensemble.dictionary().getEntryIndex(_strings[46], _strings[23]);
            double min = 0;
            double max = 0;
    
            for (int t = 0; t < ensemble.traceCount(); t++) {
                EnsembleTrace trc = ensemble.trace(t);
                
                // A positive start sample gives a fixed window from that sample
                int startSample = trc.header().getInt(startSampleIdx);
                if (startSample > 0) {
                    // For example, a first sample coordinate of 100 plus start sample 5 at
                    // interval 4 gives min 120 and max 140.
                    min = trc.data().getFirstSampleCoord_WithShifts() + startSample * trc.data().getSampleInterval();
                    max = min + 20;
                } else {
                    double offset = trc.header().getDouble(offsetIdx);
                    // The index is the offset divided by the step, truncated and clamped to the
                    // array. With offset 250 and stepSize 100 it is 2; a negative offset gives 0,
                    // and one past the end gives the last slot.
                    int idx = (int) (offset / stepSize);
                    idx = Math.max(0, idx);
                    idx = Math.min(idx, interpolatedSamples.length - 1);
                    min = interpolatedSamples[idx];
                    idx = (int) (offset / xStep);
                    idx = Math.max(0, idx);
                    idx = Math.min(idx, interpolatedValues.length - 1);
                    max = interpolatedValues[idx];
                }

                trc.header().putDouble(beginIdx, min);
                trc.header().putDouble(endIdx, max);
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Loads the traces for a single uid, since the same value is passed as both ends of the range.
     * computeTraceRanges runs last, after mapping and the optional SEG-Y load, and the elapsed
     * milliseconds are printed.
     */
    public void loadEnsemble(Ensemble ensemble, int uid, boolean loadSegyHeaders) {
        try {
            long start = System.currentTimeMillis();
            
            
            
            ensemble.clearTraces(false);
            traceTable.populateEnsemble(ensemble, _strings[37], uid, uid);

            // Clear the trace flags and map the header table
            clearTraceFlagsAndMap(ensemble, true, true);

            if (loadSegyHeaders) {
                // Now load the seismic data
                populateSegyEnsembles(ensemble, false, true);
            }
            
            computeTraceRanges(ensemble);
            
            long stop = System.currentTimeMillis();
            
            System.out.println(_strings[24]+Long.toString(stop-start));
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    /**
     * Sorts the ensemble on two long header keys first, then lets each opened file add its data
     * under the entry's index. Entries with no file are skipped.
     */
    public void populateSegyEnsembles(Ensemble ensemble, boolean readLabels, boolean readHeaders) {
        try {
            // Sort the ensemble
            ensemble.sortLong(0,_strings[46], _strings[5],_strings[46], _strings[28]);

            // Populate it
            for (FileEntry fe : fileEntries) {
                if (fe.seismicFile == null) {
                    continue;
                }
                if (fe.seismicFile instanceof Segy) {
                    // First pull off the file itself
                    Segy segy = (Segy) fe.seismicFile;
                    // The binary header, file name and EBCDIC bytes are overwritten for each SEG-Y
                    // file, so after the loop they hold the last one read.
                    segy.keepHeaders = true;
                    
                    segy.populateEnsembleWithData(ensemble, fe.index);
                    this.binaryHeader = segy.binaryHeader();
                    this.segyFileName = segy.fileName();
                    this.ebcdicHeader = segy.ebcdicBytes();
                } else {
                    fe.seismicFile.populateEnsembleWithData(ensemble, fe.index);
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public Segy_FileHeader binaryHeader;
    public String segyFileName;
    public byte[] ebcdicHeader;

    /**
     * A project can be opened once: projectName is set only after every load succeeds, so a failed
     * open leaves it null and can be tried again. Failures are logged and rethrown.
     */
    public void openProject(String project) throws Exception {
        try {
            // Validity checks and set-up
            if (projectName != null) {
                throw new Exception(_strings[13]);
            }
            
            // Derived paths and information
            String projectsDir = SharedApplicationData.avoProjectPath();
            try {
                // The project name is appended directly to the projects path, so the configured
                // path must end with a separator.
                projectDir = projectsDir+""+project;
                if (!Tools_FileSystem.exists_path(projectDir)) {
                    throw new Exception(_strings[42]);
                }
            } catch (Exception e) {
                throw e;
            }
        
            parameterFilePath = projectDir+_strings[15];
            parameters = new ParameterTree();
            parameters.read(parameterFilePath);
            // The count defaults to 1 when the tree has no value, and the count plus one is stored
            // back.
            sessionCount = parameters.int_get(_strings[12],1);
            parameters.int_put(_strings[2], sessionCount+1);
            String fileSystem = parameters.string_get(_strings[45],_strings[18]);
            subDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectDir, _strings[16]);
            // Needs parameters already read, because it reads the file-handling mode from them.
            loadFileTable(true);
            
            polygonPath = projectDir+_strings[43];
            polygons.load(polygonPath);
            
            String filePath;
            filePath = projectDir+_strings[0];
            
            // Create data per the project file
            database = JdbcExportHelper.createFileHandler(fileSystem, false, filePath);
            // Must follow creation of the database, which it opens the header table from.
            // computeWeightedAverage below in turn needs that header table.
            loadEnsembleTable();
            
            String traceTablePath = projectDir+_strings[34];
            traceTable = new TraceTable_Huge_Wrapper(traceTablePath);

            // The first profile fills the offset-to-value arrays and the second, regularized one
            // fills the step-based sample arrays.
            loadRefractionProfile(_strings[31], false);
            loadRefractionProfile(_strings[35], true);
            
            computeWeightedAverage();
            
            // Now hit up the geometry
            this.geometryPath = projectDir+_strings[10];
            geometry.load(geometryPath);
            projectName = project;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
        // Runs only after a successful open, and only when FileEntry has been unmuted, since the
        // class loads muted.
        if (AvoProject.FileEntry.isActive()) {
            RefractionModel.setSessions(new RefractionModel[3]);
        }
    }
    /**
     * The first line gives the entry count and step. Each later line gives a value and a second
     * number, and that number above 0.5 marks the value as defined. The code does not guard
     * against more data lines than the count.
     */
    protected void loadRefractionProfile(String path, boolean isRegularized) {
        try {
            String filePath;
            filePath = projectDir+""+path;
            BufferedReader reader = new BufferedReader(new FileReader(filePath));
            String line = reader.readLine();
            
            // Read in the header
            ArrayList<String> tokens = Tools_Strings.tokenizer_space(line, false);
            int count = Integer.parseInt(tokens.get(0));
            double step = Double.parseDouble(tokens.get(1));
            double[] rawSamples = new double[count];
            double[] interpolated = new double[count];
            
            int i = 0;
            // lowest stays -9999 until the first defined entry is found; highest ends at the last
            // one.
            int lowest = -9999;
            int highest = 0;
            line = reader.readLine();
            
            while (line != null) {
                tokens = Tools_Strings.tokenizer_space(line, false);
                
                // Load it
                rawSamples[i] = Double.parseDouble(tokens.get(0));
                interpolated[i] = Double.parseDouble(tokens.get(1));

                // Track the first and last entries with a defined value
                if (interpolated[i]>0.5) {
                    if (lowest < 0) {
                        lowest = i;

                    }
                    highest = i;
                }

                // Get the next one
                line = reader.readLine();
                i++;

            }
            reader.close();
            
            // Entries after the last defined one are filled with its value and entries before the
            // first with the first's value. With count 8, lowest 2 and highest 5, slots 6 and 7
            // copy slot 5, and slots 0 and 1 copy slot 2.
            for (i = highest; i < count; i++) {
                rawSamples[i] = rawSamples[highest];
            }
            for (i = 0; i < lowest; i++) {
                rawSamples[i] = rawSamples[lowest];
            }

            // Each undefined entry between the ends is replaced on the straight line through the
            // nearest defined neighbours. For example, neighbours at 2 and 4 holding 10 and 20
            // give a = 5 and b = 0, so slot 3 becomes 15. The searches stop inside the range
            // because both ends are defined.
            for (i = lowest+1; i < highest; i++) {
                if (interpolated[i]<0.5) {
                    // Interpolate if possible
                    int lower, upper;
                    upper = i+1;
                    while (interpolated[upper]<0.5) {upper++;}
                    lower = i-1;
                    while (interpolated[lower]<0.5) {lower--;}

                    double a = (rawSamples[upper]-rawSamples[lower])/(upper-lower);
                    double b = rawSamples[upper]-a*upper;
                    rawSamples[i] = a*i+b;
                }
                System.out.println(String.format(_strings[22], i, (int)interpolated[i], (float)rawSamples[i]));
            }
            
            // The array holding the filled first column becomes the interpolated profile, and the
            // array of second-column markers is stored in the raw field.
            if (isRegularized) {
                this.stepSize = step;
                this.rawSamples = interpolated;
                this.interpolatedSamples = rawSamples;
            } else {
                this.xStep = step;
                this.rawValues = interpolated;
                this.interpolatedValues = rawSamples;
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    /**
     * Rebuilds fileEntries from the file table in the project directory. The list is cleared
     * first, so a missing table leaves it empty.
     */
    public void loadFileTable(boolean firstRun) throws Exception {
        try {
            fileEntries.clear();
            
            boolean useDirectory = false;
            String mode = parameters.string_get(_strings[4]);
            if (mode.equalsIgnoreCase(_strings[50])) {
                useDirectory = true;
            } else if (mode.equalsIgnoreCase(_strings[30])) {
                useDirectory = false;
            }
            
            // Open the table file
            fileTable = Table_Memory.readTable(projectDir, _strings[21]);
            if (fileTable == null) {
                return;
            }
            
            // Go through the entries and pick out the seismic files
            boolean ensembleLoaded = false;
            int indexColumn = fileTable.column_indexOfColumn(_strings[11]);
            int fileColumn = fileTable.column_indexOfColumn(_strings[36]);
            int dirColumn = fileTable.column_indexOfColumn(_strings[32]);
            
            for (int r = 0; r < fileTable.row_count(); r++) {
                // Every row is kept even when its file is missing or rejected; such entries have a
                // null seismicFile, which the loops that use it skip.
                FileEntry seis = new FileEntry();
                seis.index = fileTable.getInt(r, indexColumn);
                seis.fileName = fileTable.getString(r, fileColumn);
                seis.directory = fileTable.getString(r, dirColumn);
                // Directory and file name are joined with nothing between them, so stored
                // directories must end with a separator.
                seis.fullPath = seis.directory+""+seis.fileName;
                boolean exists = Tools_FileSystem.exists_file(seis.fullPath);
                
                if (exists) {
                    // Create the data file management
                    Segy segy = new Segy();
                    segy.setFileName(seis.fullPath);
                    if (segy.isFileOK()) {
                        seis.seismicFile = segy;
                    }
                }

                // Add it to the collection
                fileEntries.add(seis);
            }
            
            if (!ensembleLoaded) {
                return;
            }
            
            // Show a message about not finding all files
            JOptionPane.showMessageDialog(null,
                _strings[26],
                "",
                JOptionPane.ERROR_MESSAGE);
            
            // Now pop the dialog to fix it
            if (!firstRun) {
                return;
            }
            new TablePathDialog();
            loadFileTable(false);
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            throw e;
        }
    }

    /**
     * Opens the header table from the database and builds the id-to-row map that mapTableToTraces
     * uses.
     */
    public void loadEnsembleTable() {
        try {
            headerTable = database.openTable(_strings[14], _strings[17], 0);
            idMap = headerTable.createMapID();
        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }

    public boolean isWeightedAverageValid() {
        return this.weightedAverageValid;
    }
    protected boolean weightedAverageValid = false;

    public double getWeightedAverage() {
        return this.weightedAverage;
    }
    protected double weightedAverage = 1.0;

    /**
     * Averages one column over header rows, weighting each row by the product of two weight
     * columns. Only rows where all three values are positive count. For example, rows (value 2,
     * weights 1 and 3) and (value 4, weights 2 and 0.5) give weights 3 and 1, so (6 + 4) / 4 =
     * 2.5.
     */
    public void computeWeightedAverage() {
        try {
            // Cleared first so that an early return or an exception leaves the average marked
            // invalid.
            weightedAverageValid = false;
            if (!headerTable.column_exists(_strings[9])) {
                return;
            }
            headerTable.column_indexOfColumn(_strings[40]);
            headerTable.column_indexOfColumn(_strings[48]);
            int valueColumn = headerTable.column_indexOfColumn(_strings[38]);
            int firstWeightColumn = headerTable.column_indexOfColumn(_strings[6]);
            int secondWeightColumn = headerTable.column_indexOfColumn(_strings[51]);

            double sum = 0;
            // Starting the denominator just above zero avoids dividing by zero: with no qualifying
            // rows the result is 0 and is still marked valid.
            double den = 1e-20;

            for (int r = 0; r < headerTable.row_count(); r++) {
                double firstWeight = headerTable.getDouble(r, firstWeightColumn);
                double secondWeight = headerTable.getDouble(r, secondWeightColumn);

                double value = headerTable.getDouble(r, valueColumn);

                // Only rows with all three values positive contribute
                if (!(value > 0 && secondWeight > 0 && firstWeight > 0)) {
                    continue;
                }
                double weight = secondWeight*firstWeight;
                sum += weight*value;
                den += weight;
            }

            this.weightedAverage = sum /den;
            weightedAverageValid = true;

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    

    

    
    // <editor-fold defaultstate="collapsed" desc="String Table">
    private static final String[] _strings;
    static {
        // Decodes the 52-entry string table at class load; the messages, parameter keys and path
        // suffixes used above are taken from it by index.
        String[] raw = new String[52];
        int rawIndex = 0;

        String data = "";
        int dataLength = data.length();
        int chunkLength = 12;
        // position starts at -1 because each pass increments it first; on later passes it sits on
        // the length character, which the increment skips.
        int position = -1;
        int offset = 57;
        boolean lastPart = false;

        // Each chunk is prefixed by its length; the first length is fixed
        while (true) {
            position++;
            char[] chunk = data.substring(position, position+chunkLength).toCharArray();
            for (int i = 0; i < chunk.length; i++) {
                int mask;
                // The key for each character depends on its place within the chunk, modulo 7,
                // combined with the offset of the current block. XOR with the same key reverses
                // itself.
                switch (i % 7) {
                    case 0:
                        mask = 24;
                        break;
                    case 1:
                        mask = 115;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 57;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                chunk[i] = (char) (chunk[i] ^ (offset ^ mask));
            }
            // Interned so equal entries share one instance.
            raw[rawIndex++] = new String(chunk).intern();

            position = position+chunkLength;
            // If data remains, the character at position gives the length of the next chunk.
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }

            // Switch to the second block of encoded strings
            data = "";
            dataLength = data.length();
            chunkLength = 4;
            position = -1;
            offset = 111;
            lastPart = true;
        }
        _strings = raw;
        // Leaves the singleton unset, so the first getInstance call creates it.
        instance = null;
    }
    // </editor-fold>

}
