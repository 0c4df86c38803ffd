package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Seismic.CubicTraceInterpolator;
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
import com.SoldeBex.Seismic.CompressedSeismicFile;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Ensemble.Worker.Amplitude.RmsAmplitudeWorker;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.RotatedGrid;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.ResultDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

/**
 * Pre processes all the trace headers and data from a
 * (raw) Segy file.
 * 
 */
public class SegyImportAction extends BaseAction
{

    // if selected , then we will append new traces to an existing SegTable and
    // indices.
    public boolean appendToExisting = false;

    // --------------------work variables ----------------
    protected Table_Abstract shotTable;
    protected Table_Abstract receiverTable;
    protected TableParser shotParser;
    protected TableParser receiverParser;
    protected TraceTable_Huge_Wrapper traceTableWrapper;
    protected TraceTable_Huge traceTable;

    protected String dataDirectory;

    protected ArrayList<String> fileNames;
    protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();

    // The header table. Contains the name and directory of the SEGY file and
    // it's line id.
    protected Table_Abstract headerTable;
    protected Table_Abstract indexTable;

    // header table column numbers.
    protected int fileColumn = -1;
    protected int nameColumn = -1;
    protected int pathColumn = -1;

    // index table column numbers
    protected int indexNameColumn = -1;
    protected int indexPathColumn = -1;

    // unique identifiers for each segy file.
    protected int sequenceNumber;

    // used when loading segy files.
    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();

    // used to compute inline/crossline
    protected Grid3D_Conversion gridConversion;

    // trace counts for progress monitoring.
    protected long totalTraceCount = 0;
    protected long processedTraces = 0;
    protected long appendedTraces = 0;

    // the maximum and minimum header values contained in the data
    protected int maxHeaderValue = Integer.MIN_VALUE;
    protected int minHeaderValue = Integer.MAX_VALUE;

    // These are used when writing compressed seismic datasets.
    protected float[] dataBuffer;
    protected float[] interpolatedBuffer;
    protected int sampleCount;
    protected float sampleInterval;
    protected int compressedSampleCount;
    protected float compressedSampleInterval;
    protected float traceDuration;
    protected int bufferSize;
    protected int paddedSampleCount;
    protected int samplesPerGroup = 10;
    protected int groupCount;
    protected int headerGroupSize;
    protected int compressedTraceSize;

    protected long writtenTraceOffset;

    // the worker used for calculating RMS amplitudes.
    protected RmsAmplitudeWorker amplitudeWorker = new RmsAmplitudeWorker();

    protected CubicTraceInterpolator interpolator = new CubicTraceInterpolator();

    private static final String[] STRINGS;

    // decodes the string table used by this class.
    static
    {
        String[] decoded = new String[89];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int position = -1;
        outer:
        while (true)
        {
            int seed = 117;
            position++;
            String chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++)
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 110;
                            break;
                        case 1:
                            mask = 74;
                            break;
                        case 2:
                            mask = 19;
                            break;
                        case 3:
                            mask = 14;
                            break;
                        case 4:
                            mask = 88;
                            break;
                        case 5:
                            mask = 94;
                            break;
                        default:
                            mask = 25;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (seed ^ mask));
                }
                String value = new String(chars).intern();
                decoded[count++] = value;
                position += chunkLength;
                if (stage == 0)
                {
                    if (position >= packedLength)
                    {
                        STRINGS = decoded;
                        break outer;
                    }
                    chunkLength = packed.charAt(position);
                } else
                {
                    if (position < packedLength)
                    {
                        chunkLength = packed.charAt(position);
                        continue outer;
                    }
                    packed = "";
                    packedLength = "".length();
                    chunkLength = '\u0006';
                    position = -1;
                }
                seed = 37;
                position++;
                chunk = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length()));
                stage = 0;
            }
        }
    }

    /**
     * Initializes a new instance of the SegyImportAction class
     */
    public SegyImportAction()
    {
        this.runInBackground = true;
        this.actionName = STRINGS[14];
        this.showProgressDialog = false;
        this.actionType = 512;
        this.modifiesProject = true;
        this.undoable = false;
    }

    @Override
    public boolean execute(IProgressMonitor progressMonitor)
    {
        try
        {
            // if settings aren't valid, complain.
            if (!validateInput())
            {
                return false;
            }

            // load up all the segy files.
            if (!loadSegyFiles())
            {
                return false;
            }

            // behaviour for appending vs creating new traces
            this.appendToExisting = RefractionModel.instance().getParameters()
                    .bool_get(STRINGS[84], false);
            if (appendToExisting)
            {
                // appended traces are numbered after the existing ones.
                this.writtenTraceOffset = RefractionModel.instance().traceData()
                        .traceTable().rowCount();
            }

            // get the path where the tables are saved
            RefractionModel model = RefractionModel.instance();
            dataDirectory = model.projectPath();

            // open any outputs .. traces , tables , indexes.
            if (!openTables())
            {
                return false;
            }

            // read in all the traces from each segy file.
            for (Segy sgy : this.segyFiles)
            {
                if (!this.cancelled)
                {
                    this.processSegy(sgy, progressMonitor);
                }
            }

            this.traceTable.finishedAppending(null);

            RefractionModel.instance().rebuildCoverage();

            // rebuild the indexes of the trace file.
            RefractionModel.instance().traceData()
                    .recreateIndexers();

            // stop if the import was cancelled.
            if (this.cancelled)
            {
                this.errorMessage = STRINGS[7];
                this.hasError = true;
                return false;
            }

            // save the tables to the project directory.
            headerTable.saveToPath(RefractionModel.instance().projectPath());
            indexTable.saveToPath(RefractionModel.instance().projectPath());

            // replace null values in the shot and receiver tables.
            fillNullValues(shotTable);
            fillNullValues(receiverTable);

            // copy shot and receiver tables
            this.saveTablesToDatabase();
            this.saveSummary();

            RefractionModel.instance().populateLocations(false);

            model.performConversions();

            // if rotated grid, then we have to compute inline/crosslines.
            if (model.isRotatedGrid())
            {
                model.computeInlineCrossline();

                // create a grid and assign it to the model.
                RotatedGrid grid = new RotatedGrid();
                grid.setAngle(model.gridAngle);
                grid.setSpacing(model.gridSpacing);
                grid.setOrigin(model.gridOriginX,
                        model.gridOriginY);
                model.setGrid(grid);
            }

            new ResultDialog(false, true);
            return true;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * Opens the headers etc any other outputs
     * 
     * @return true if successful
     */
    protected boolean openTables()
    {
        try
        {
            String pathName = RefractionModel.instance().projectPath() + "";

            // The header table. Contains the name and directory of the SEGY file.
            headerTable = Table_Memory.readTable(pathName,
                    STRINGS[72]);
            if (headerTable == null)
            {
                throw new Exception(
                        STRINGS[2]);
            }

            sequenceNumber = 999 + headerTable.row_count();
            fileColumn = headerTable
                    .column_indexOfColumn(STRINGS[87]);
            nameColumn = headerTable
                    .column_indexOfColumn(STRINGS[44]);
            pathColumn = headerTable
                    .column_indexOfColumn(STRINGS[11]);
            if (fileColumn < 0 || nameColumn < 0 || pathColumn < 0)
            {
                throw new Exception(
                        STRINGS[37]);
            }

            String indexFileName = STRINGS[58];
            String indexPathName = RefractionModel.instance().projectPath() + ""
                    + indexFileName;
            // must exist otherwise we'll throw an exception.
            if (!Tools_FileSystem.exists_file(indexPathName))
            {
                throw new Exception(
                        STRINGS[82]);
            }

            indexTable = Table_Memory.readTable(pathName,
                    STRINGS[50]);
            indexNameColumn = indexTable
                    .column_indexOfColumn(STRINGS[44]);
            indexPathColumn = indexTable
                    .column_indexOfColumn(STRINGS[62]);

            shotTable = RefractionModel.instance().shotTable();
            receiverTable = RefractionModel.instance().receiverTable();

            shotParser = new TableParser(shotTable, false);
            receiverParser = new TableParser(receiverTable, false);

            // get the maximum and minimum header values stored so far.
            String metaPath = RefractionModel.instance().projectPath()
                    + STRINGS[10];
            ParameterTree parameters = new ParameterTree();
            parameters.read(metaPath);
            maxHeaderValue = parameters.int_get(STRINGS[21],
                    maxHeaderValue);
            minHeaderValue = parameters.int_get(STRINGS[73],
                    minHeaderValue);

            // used to compute inline/crossline convertions.
            gridConversion = RefractionModel.instance().gridConversion();

            // traces are on the hard-drive.
            String tracePath = RefractionModel.instance().projectPath()
                    + STRINGS[6];
            traceTable = new TraceTable_Huge(tracePath,
                    STRINGS[31]);

            // create an appender for adding traces
            traceTable.createAppender();
            traceTable.seekToEnd();

            return true;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    /**
     * Returns true if the files were loaded successfully
     * 
     * @return true if segy files were loaded
     */
    protected boolean loadSegyFiles()
    {
        try
        {
            ParameterTree settings = this.parameters;

            if (!settings.stringList_exists(STRINGS[33]))
            {
                this.errorMessage = STRINGS[36];
                this.hasError = true;
                return false;
            }

            // file names to process.
            this.fileNames = settings
                    .stringList_get(STRINGS[72]);

            // remove any old segy files.
            this.segyFiles.clear();

            // there must be some files.
            if (fileNames.size() < 1)
            {
                this.errorMessage = STRINGS[47];
                this.hasError = true;
                return false;
            }

            for (String fileName : this.fileNames)
            {
                //extract the file name.
                String tmp = fileName.substring(fileName.lastIndexOf("") + 1,
                        fileName.length());
                if (tmp.length() < 1)
                {
                    tmp = fileName.substring(0, fileName.length() - 1);
                    tmp = tmp.substring(
                            fileName.lastIndexOf(""), tmp.length());
                }

                // check whether the file was already imported.
                boolean exists = false;
                String pathName = RefractionModel.instance().projectPath() + "";
                Table_Abstract segyTable = Table_Memory.readTable(pathName,
                        STRINGS[48]);
                int nameCol = segyTable
                        .column_indexOfColumn(STRINGS[22]);
                for (int i = 0; i < segyTable.row_count(); i++)
                {
                    String val = segyTable.getString(i, nameCol);
                    if (val
                            .equalsIgnoreCase(tmp))
                    {
                        exists = true;
                    }
                }

                Segy segyFile = new Segy();
                segyFile.setFileName(fileName);

                // file must be valid , and must not already exist.
                if (segyFile.isFileOK() && !exists)
                {
                    segyFile.setSegyDictionary(this.segyDictionary);

                    // append to class list.
                    this.segyFiles.add(segyFile);

                    // set the count.
                    this.totalTraceCount += segyFile.traceCount();
                }
            }

            // if none loaded , then cancel
            if (this.segyFiles.size() < 1)
            {
                this.errorMessage = STRINGS[52];
                this.hasError = true;
                return false;
            }

            // check a trace count was returned.
            if (this.totalTraceCount < 1)
            {
                this.errorMessage = STRINGS[20];
                this.hasError = true;
                return false;
            }

            return true;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    /**
     * Sanity check on the configuration settings
     * 
     * @return true if settings are OK
     */
    protected boolean validateInput()
    {
        try
        {
            ParameterTree settings = this.parameters;

            // the data path must be given.
            if (!settings.string_exists(STRINGS[32]))
            {
                this.errorMessage = STRINGS[13];
                this.hasError = true;
                return false;
            }

            // must point to valid SEGY dictionary.
            String dictionaryFile = settings
                    .string_get(STRINGS[59]);
            this.segyDictionary.setOpenFileName(dictionaryFile);
            if (!this.segyDictionary.isFileNameValid())
            {
                this.errorMessage = STRINGS[70];
                this.hasError = true;
                return false;
            }

            if (!this.segyDictionary.isValidPreStack())
            {
                this.errorMessage = STRINGS[53];
                this.hasError = true;
                return false;
            }

            return true;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            this.errorMessage = e.getMessage();
            this.hasError = true;
            return false;
        }
    }

    /**
     * Loads up the specified segy file processing all the trace header fields.
     * 
     * @param file
     *            The file to process
     * @param progressMonitor
     *            A progress log
     */
    protected void processSegy(Segy file, IProgressMonitor progressMonitor)
    {
        try
        {
            if (this.cancelled)
            {
                return;
            }

            // set up basic info, file name, dictionary etc.
            String fullName = Tools_FileSystem
                    .convertToUnixFileName(file.fileName());
            File f = new File(fullName);

            // sequence number used when writing table.
            sequenceNumber++;
            // append new values to end of table
            if (!appendToExisting)
            {
                int row = headerTable.row_increment();
                headerTable.putInt(row, fileColumn, sequenceNumber);
                headerTable.putString(row, nameColumn, f.getName());
                headerTable.putString(row, pathColumn, f.getParent());
            }

            // input file details.
            int row = indexTable.row_increment();
            indexTable.putString(row, indexNameColumn, f.getName());
            indexTable.putString(row, indexPathColumn, f.getParent());

            // tell this file what dictionary to use for loading traces etc.
            file.setSegyDictionary(this.segyDictionary);

            // add traces.
            Ensemble traces = new Ensemble();

            int startIndex = 0;
            int step = 2000;
            long[] tempIndices = new long[step];

            // read the traces in blocks and append them to the trace table.
            long fileTraceCount = 0;
            for (int i = startIndex; i < file.traceCount() && !this.cancelled; i += step)
            {
                int count = 0;
                for (int k = 0; k < tempIndices.length; k++)
                {
                    tempIndices[k] = k + i;
                    if (tempIndices[k] < file.traceCount())
                    {
                        count++;
                    }
                }

                //load the data
                traces.clearTraces(false);
                file.populateEnsemble(traces, tempIndices, tempIndices.length, true, this.appendToExisting);

                this.amplitudeWorker.performWork(traces);
                traces = this.amplitudeWorker.output(0);

                if (traces.traceCount() > 0)
                {
                    appendEnsemble(i, traces);
                }

                this.processedTraces += traces.traceCount();
                fileTraceCount += traces.traceCount();

                // update the status bar
                String message1 = String.format(
                        STRINGS[76],
                        this.processedTraces, shotTable.row_count(),
                        receiverTable.row_count());
                progressMonitor.setMessage_Level1(message1);

                // report the number of conflicting shot or receiver points.
                String message2 = String.format(
                        STRINGS[85],
                        shotParser.totalConflicts(),
                        receiverParser.totalConflicts());
                progressMonitor.setMessage_Level2(message2);

                double percentDone = (100.0) * this.processedTraces
                        / this.totalTraceCount;
                progressMonitor.setPercentDone(percentDone);
            }

            if (this.appendToExisting)
            {
                this.writtenTraceOffset += fileTraceCount;
            }

        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Called from processSegy. Adds the traces to the trace table
     * 
     * @param from
     *            The index of the first trace in the file
     * @param traces
     *            The traces to append
     */
    protected void appendEnsemble(long from, Ensemble traces)
    {
        try
        {
            // get max/min trace number header.
            this.updateHeaderRange(traces);

            // add the file ID and trace number headers.
            Tools_Ensemble.setHeaderValue(traces, STRINGS[31], STRINGS[41], 0, 0, 0);

            if (this.appendToExisting)
            {
                Tools_Ensemble.setHeaderValue(traces, STRINGS[31], STRINGS[26], 0, 1000, 0);
            } else
            {
                Tools_Ensemble.setHeaderValue(traces, STRINGS[31], STRINGS[87], 0, this.sequenceNumber, 0);
            }

            if (appendToExisting)
            {
                long segyTraceNumber = this.writtenTraceOffset + from;
                Tools_Ensemble.setHeaderLong(traces, STRINGS[31], STRINGS[8], 0, segyTraceNumber, 1L);
            } else
            {
                Tools_Ensemble.setHeaderLong(traces, STRINGS[31], STRINGS[39], 0, from, 1L);
            }

            Tools_Ensemble.setHeaderValue(traces, STRINGS[31], STRINGS[46], 0, 0, 0);

            //write out the shot /receiver header values.
            shotParser.handleEnsemble(traces);
            receiverParser.handleEnsemble(traces);

            if (!this.segyDictionary.hasEntry(STRINGS[31], STRINGS[57]))
            {
                Tools_Ensemble.setHeaderFloat(traces, STRINGS[31], STRINGS[65], -9999.0F);
            }

            if (!traces.dictionary().containsEntry(STRINGS[31], STRINGS[65]))
            {
                Tools_Ensemble.setHeaderFloat(traces, STRINGS[31], STRINGS[65], -9999.0F);
            }

            // assign null values to these headers.
            Tools_Ensemble.setHeaderFloat(traces, STRINGS[31], STRINGS[17], -9999.0F);
            Tools_Ensemble.setHeaderFloat(traces, STRINGS[31], STRINGS[60], -9999.0F);
            Tools_Ensemble.setHeaderFloat(traces, STRINGS[31], STRINGS[80], -9999.0F);
            Tools_Ensemble.setHeaderFloat(traces, STRINGS[31], STRINGS[42], -9999.0F);
            Tools_Ensemble.setHeaderFloat(traces, STRINGS[31], STRINGS[28], -9999.0F);
            Tools_Ensemble.setHeaderFloat(traces, STRINGS[31], STRINGS[0], -9999.0F);

            // populate the inline/crossline headers.
            Tools_Ensemble.computeInlineCrossline(traces, this.gridConversion);

            // write the traces
            int countAppended = traceTable.appendEnsemble(traces);
            if (appendToExisting)
            {
                this.prepareCompression(traces);
                this.writeCompressedTraces(traces);
            }

            appendedTraces += countAppended;

        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Called from appendEnsemble. Updates the maximum and minimum seen trace numbers.
     * 
     * @param traces
     *            The ensemble to process
     */
    protected void updateHeaderRange(Ensemble traces)
    {
        try
        {
            // check if trace number header exists.
            EnsembleHeaderDictionary dic = traces.dictionary();
            if (!dic.containsEntry(STRINGS[23],
                    STRINGS[86]))
            {
                return;
            }

            int headerOffset = traces.dictionary().getEntryIndex(
                    STRINGS[31],
                    STRINGS[1]);
            for (int i = 0; i < traces.traceCount(); i++)
            {
                EnsembleTrace trace = traces.trace(i);
                int val = trace.header().getInt(headerOffset);
                this.maxHeaderValue = Math.max(this.maxHeaderValue, val);
                this.minHeaderValue = Math.min(this.minHeaderValue, val);
            }
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Updates the summary file so the new traces can be easily counted.
     */
    protected void saveSummary()
    {
        try
        {
            ParameterTree ht = RefractionModel.instance().getParameters();

            // get the current date time.
            Date date = new Date();
            String dateTime = date.toString();

            // existing trace count.
            long m1 = ht.long_get(
                    STRINGS[3]);

            // new total of the traces.
            long m2 = m1 + appendedTraces;

            ht.string_put(
                    STRINGS[18], dateTime);
            ht.int_put(STRINGS[78],
                    shotTable.row_count());
            ht.int_put(STRINGS[25],
                    receiverTable.row_count());

            ht.long_put(STRINGS[5], m2);
            ht.int_put(
                    STRINGS[63], this.maxHeaderValue);
            ht.int_put(
                    STRINGS[79], this.minHeaderValue);

            //save the text file
            String pathName = RefractionModel.instance().projectPath() + STRINGS[74];
            ht.save(pathName);

        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Copies the tables to the project database
     */
    protected void saveTablesToDatabase()
    {
        try
        {
            DatabaseConnection connection = RefractionModel.instance()
                    .database();

            //copy the table contents to the database.
            long startTime = System.currentTimeMillis();

            connection.setTableName(STRINGS[88]);
            connection.createTable(this.shotTable);
            connection.insertRows(this.shotTable, 0);

            // save the receiver points
            connection.setTableName(STRINGS[40]);
            connection.createTable(this.receiverTable);
            connection.insertRows(this.receiverTable, 0);

            // save the header table
            connection.setTableName(STRINGS[72]);
            connection.createTable(this.headerTable);
            connection.insertRows(this.headerTable, 0);

            // save the index table.
            connection.setTableName(STRINGS[50]);
            connection.createTable(this.indexTable);
            connection.insertRows(this.indexTable, 0);

            long stopTime = System.currentTimeMillis();
            System.out.println(STRINGS[27]
                    + Long.toString(stopTime - startTime));
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Replaces null values in a shot or receiver table.
     * Missing coordinates are taken from the header coordinates,
     * other missing values get defaults.
     * 
     * @param table
     *            The table to check
     */
    protected void fillNullValues(Table_Abstract table)
    {
        try
        {
            int xColumn = table.column_indexOfColumn(STRINGS[71]);
            int yColumn = table.column_indexOfColumn(STRINGS[15]);
            int headerXColumn = table
                    .column_indexOfColumn(STRINGS[19]);
            int headerYColumn = table
                    .column_indexOfColumn(STRINGS[66]);
            table.column_indexOfColumn(STRINGS[30]);
            int scalarColumn = -1, activeColumn = -1, prodColumn = -1, typeColumn = -1;
            int deployColumn = -1, recoverColumn = -1, gpsEastingColumn = -1, gpsNorthingColumn = -1;
            int gpsOrthoColumn = -1, gpsElevationColumn = -1;

            if (table.column_exists(STRINGS[81]))
            {
                scalarColumn = table
                        .column_indexOfColumn(STRINGS[4]);
            }

            if (table.column_exists(STRINGS[77]))
            {
                activeColumn = table
                        .column_indexOfColumn(STRINGS[34]);
            }

            if (table.column_exists(STRINGS[43]))
            {
                prodColumn = table
                        .column_indexOfColumn(STRINGS[12]);
            }

            if (table.column_exists(STRINGS[67]))
            {
                typeColumn = table
                        .column_indexOfColumn(STRINGS[16]);
            }

            if (table.column_exists(STRINGS[9]))
            {
                deployColumn = table
                        .column_indexOfColumn(STRINGS[69]);
            }

            if (table.column_exists(STRINGS[64]))
            {
                recoverColumn = table
                        .column_indexOfColumn(STRINGS[61]);
            }

            if (table.column_exists(STRINGS[35]))
            {
                gpsEastingColumn = table
                        .column_indexOfColumn(STRINGS[68]);
            }

            if (table.column_exists(STRINGS[51]))
            {
                gpsNorthingColumn = table
                        .column_indexOfColumn(STRINGS[45]);
            }

            if (table.column_exists(STRINGS[54]))
            {
                gpsOrthoColumn = table
                        .column_indexOfColumn(STRINGS[55]);
            }

            if (table.column_exists(STRINGS[24]))
            {
                gpsElevationColumn = table
                        .column_indexOfColumn(STRINGS[29]);
            }

            for (int i = 0; i < table.row_count(); i++)
            {
                double x = table.getDouble(i, xColumn);
                double y = table.getDouble(i, yColumn);

                if (x < -900000.0)
                {
                    x = table.getDouble(i, headerXColumn);
                    table.putDouble(i, xColumn, x);
                }

                if (y < -900000.0)
                {
                    y = table.getDouble(i, headerYColumn);
                    table.putDouble(i, yColumn, y);
                }

                // ensure other values are valid.
                if (table.column_exists(STRINGS[4]))
                {
                    double val = table.getDouble(i,
                            scalarColumn);
                    if (val < -900000.0)
                    {
                        table.putDouble(i, scalarColumn, 1.0);
                    }
                }

                if (table.column_exists(
                        STRINGS[34]))
                {
                    double val = table.getDouble(
                            i, activeColumn);
                    if (val < -900000.0)
                    {
                        table.putDouble(i, activeColumn, 0.0);
                    }
                }

                if (table.column_exists(STRINGS[12]))
                {
                    int val = table.getInt(i,
                            prodColumn);
                    if (val < -900000)
                    {
                        table.putInt(i, prodColumn, 0);
                    }
                }

                if (table.column_exists(STRINGS[16]))
                {
                    int val = table.getInt(i, typeColumn);
                    if (val < -900000)
                    {
                        table.putInt(i, typeColumn, 0);
                    }
                }

                if (table.column_exists(STRINGS[69]))
                {
                    double val = table.getDouble(i, deployColumn);
                    if (val < -900000.0)
                    {
                        table.putDouble(i, deployColumn, 0.0);
                    }
                }

                if (table.column_exists(STRINGS[61]))
                {
                    double val = table.getDouble(i, recoverColumn);
                    if (val < -900000.0)
                    {
                        table.putDouble(i, recoverColumn, 0.0);
                    }
                }

                // GPS easting
                if (table.column_exists(STRINGS[68]))
                {
                    double val = table.getDouble(i, gpsEastingColumn);
                    if (val < -900000.0)
                    {
                        table.putDouble(i, gpsEastingColumn, 0.0);
                    }
                }

                // GPS northing
                if (table.column_exists(STRINGS[45]))
                {
                    double val = table.getDouble(i, gpsNorthingColumn);
                    if (val < -900000.0)
                    {
                        table.putDouble(i, gpsNorthingColumn, 0.0);
                    }
                }

                // GPS ortho height
                if (table.column_exists(STRINGS[55]))
                {
                    double val = table.getDouble(i, gpsOrthoColumn);
                    if (val < -900000.0)
                    {
                        table.putDouble(i, gpsOrthoColumn, 0.0);
                    }
                }

                // GPS elevation
                if (table.column_exists(STRINGS[29]))
                {
                    double val = table.getDouble(i, gpsElevationColumn);
                    if (val < -900000.0)
                    {
                        table.putDouble(i, gpsElevationColumn, 0.0);
                    }
                }
            }
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Writes the compressed trace data out to disk
     * 
     * @param traces
     *            The ensemble of traces to process
     */
    protected void writeCompressedTraces(Ensemble traces)
    {
        try
        {
            if (traces.traceCount() < 1)
            {
                return;
            }

            // get the buffers capacity.
            int capacity = traces.traceCount() * this.compressedTraceSize;

            ByteBuffer buffer = ByteBuffer_Shared
                    .buffer(1, capacity);
            byte[] buff = buffer.array();

            // for each input trace write out the repeat offset then
            // all the compressed groups.
            for (int i = 0; i < traces.traceCount(); i++)
            {
                EnsembleTrace trace = traces.trace(i);

                FloatArrayWrapper data = trace.data();

                if (this.dataBuffer.length < data.length())
                {
                    this.dataBuffer = new float[data.length()];
                }

                // copy contents to buffer
                data.copyToArray(this.dataBuffer);

                interpolator.prepareInput(this.dataBuffer, 0.0f, this.sampleInterval);

                // resample to the compressed sample interval
                interpolator.interpolate(
                        this.interpolatedBuffer, 0.0f,
                        this.compressedSampleInterval);

                // repeat offset is stored in the first 4 bytes.
                int offset1 = i * this.compressedTraceSize;
                buffer.putFloat(offset1, 0.0f);

                offset1 += 4;

                for (int j = 0; j < this.groupCount; j++)
                {
                    // set the maximum amplitude to the smallest non-zero amp.
                    float maximumAbs = 1.0E-20f;

                    for (int k = 0; k < this.samplesPerGroup; k++)
                    {
                        float amp = this.interpolatedBuffer[k + (j * samplesPerGroup)];
                        maximumAbs = Math.max(maximumAbs, Math.abs(amp));
                    }

                    // calculate the scaling factor.
                    float scalar = 125.0f / maximumAbs;

                    // write out the scaling factor followed by the scaled samples.
                    buffer.putFloat(offset1, scalar);
                    offset1 += 4;

                    for (int k = 0; k < this.samplesPerGroup; k++, offset1++)
                    {
                        float sample = this.interpolatedBuffer[k + (j * samplesPerGroup)];
                        int value = (int) (scalar * sample);
                        byte bv = (byte) value;
                        buff[offset1] = bv;
                    }
                }
            }

            // append the buffer to the compressed data file.
            String sgfPath = RefractionModel.instance().projectPath();
            String projName = RefractionModel.instance().projectName();
            String pathName = sgfPath
                    + STRINGS[38]
                    + projName
                    + STRINGS[75];

            RandomAccessFile randomAccessFile = new RandomAccessFile(pathName, STRINGS[56]);
            long length = randomAccessFile.length();
            randomAccessFile.seek(length);
            randomAccessFile.write(buffer.array(), 0,
                    capacity);
            randomAccessFile.close();
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Prepare the class for the compression of traces.
     * 
     * @param traces
     *            The ensemble of traces to process
     */
    public void prepareCompression(Ensemble traces)
    {
        try
        {
            // initialize the buffers and counts.
            int count = traces.trace(0).data().length();
            float interval = traces.trace(0).data().getSampleInterval();

            sampleCount = count;
            sampleInterval = interval;

            // buffer to hold input traces.
            this.dataBuffer = new float[this.bufferSize];

            if (this.sampleInterval < 0.1f)
            {
                this.sampleInterval = 0.1f;
            }

            // get the compressed file interval/trace length
            CompressedSeismicFile csgf = new CompressedSeismicFile();
            String sgfPath = RefractionModel.instance().projectPath();
            String projName = RefractionModel.instance().projectName();
            String pathName = sgfPath + STRINGS[83] + projName
                    + STRINGS[49];
            csgf.setFileName(pathName);
            this.compressedSampleCount = csgf.samplesPerTrace();
            this.compressedSampleInterval = csgf.sampleInterval();

            this.traceDuration = this.compressedSampleCount * this.compressedSampleInterval;

            if (this.traceDuration < 0.0f)
            {
                this.traceDuration = 0.0f;
            }

            // samples are written out in groups; pad the trace
            // to a whole number of groups.
            this.paddedSampleCount = (int) (0.5 + this.traceDuration / this.compressedSampleInterval);

            this.groupCount = this.paddedSampleCount / this.samplesPerGroup;
            this.groupCount = Math.max(this.groupCount, 1);

            this.paddedSampleCount = (this.samplesPerGroup) * this.groupCount;

            // buffer must be as long as the groups.
            this.interpolatedBuffer = new float[this.paddedSampleCount];

            // bytes written for each group: 1 x float(scaling factor) and N x
            // bytes(the compressed samples)
            this.headerGroupSize = 4 + this.samplesPerGroup;
            this.compressedTraceSize = 4 + this.headerGroupSize * this.groupCount; // 4 byte repeat
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }
}
