package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Geometry.TableParser;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcCsvExporter;
import com.BrasaLin.Math.CoordinateTransform;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

//=====================================================================================
// Import SEG-Y files into a trace table and a database folder.
//=====================================================================================
public class SegyTraceTableImport extends BaseAction {

    // file naming
    protected String inputPath = "";
    protected String outputFolderName = "";
    protected String outputDirectory = "";
    protected String traceTablePath = "";

    // input files 
    protected java.util.ArrayList<String> fileNames = null; // all file names
    protected java.util.ArrayList<Segy> segyFiles = new java.util.ArrayList<Segy>(); // segy header data after readInputFiles

    // grid data
    protected String gridSizeName = "";
    protected String auxiliaryText = "";

    // bookkeeping
    protected long totalTraceCount = 0;
    protected long tracesWritten = 0;

    // segy header dictionary
    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
    public Segy_Dictionary inputDictionary = null; // set this as parameter

    // building grid
    protected Grid3D_Conversion gridConversion = new Grid3D_Conversion();

    // primary, secondary and file index tables
    protected Table_Abstract primaryTable = new Table_Memory();
    protected TableParser primaryParser;

    protected Table_Abstract secondaryTable = new Table_Memory();
    protected TableParser secondaryParser;

    protected Table_Abstract fileIndexTable = new Table_Memory();
    protected int seqColumn, fileNameColumn, directoryColumn;

    // trace table
    protected TraceTable_Huge traceTable;
    protected long appendedTraceCount = 0;

    // header value range
    protected int maxHeaderValue = Integer.MIN_VALUE;
    protected int minHeaderValue = Integer.MAX_VALUE;

    // file sequence number
    protected int fileSequence = 999;
    protected long lastSequence = 999;

    double binSize = 20f;

    protected com.SoldeBex.Project.ProjectCreator projectCreator = null;

    // coordinate transform fitted to the scanned coordinates
    protected CoordinateTransform coordinateTransform = new CoordinateTransform();

    private static final String[] STRINGS;

    // decode the string table
    static {
        String[] decoded = new String[100];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = "".length();
        char chunkLength = '!';
        int position = -1;
        outer:
        while (true) {
            int key = 1;
            position++;
            String chunk = source.substring(Math.min(position, source.length()), Math.min(position + chunkLength, source.length()));
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String text = new String(chars).intern();
                        switch (mode) {
                            case 0:
                                decoded[count++] = text;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = text;
                                if ((position += chunkLength) < sourceLength) {
                                    chunkLength = source.charAt(position);
                                    continue outer;
                                }
                                source = "";
                                sourceLength = "".length();
                                chunkLength = '\u000b';
                                position = -1;
                                break;
                        }
                        key = 120;
                        position++;
                        chunk = source.substring(Math.min(position, source.length()), Math.min(position + chunkLength, source.length()));
                        mode = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 9;
                            break;
                        case 1:
                            mask = 55;
                            break;
                        case 2:
                            mask = 123;
                            break;
                        case 3:
                            mask = 95;
                            break;
                        case 4:
                            mask = 99;
                            break;
                        case 5:
                            mask = 36;
                            break;
                        default:
                            mask = 21;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

    public SegyTraceTableImport() {
        super();

        actionName = STRINGS[39];
        bufferSize = 1024;
    }

    // initialize
    @Override
    protected void onParametersLoaded() {
    }

    // initialize tables internals
    protected boolean prepareTables() {

        try {

            // set file index table
            fileIndexTable.setName(STRINGS[23]);

            seqColumn = fileIndexTable.column_append(STRINGS[9], DataType.Int);
            fileNameColumn = fileIndexTable.column_append(STRINGS[24], DataType.Text);
            directoryColumn = fileIndexTable.column_append(STRINGS[44], DataType.Text);

            // build trace table
            traceTablePath = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[59]);

            // set to data tables
            //-------------------
            secondaryTable.setName(STRINGS[42]);
            secondaryParser = new TableParser(secondaryTable);

            primaryTable.setName(STRINGS[7]);
            primaryParser = new TableParser(primaryTable);
        }
        catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    // check ready
    protected boolean checkReady() {
        return true;
    }

    // read grid size
    protected boolean readGridSize() {
        try {
            if (!parameters.string_exists(STRINGS[25])) {
                errorMessage = STRINGS[49];
                failed = true;
                return false;
            }

            try {
                gridSizeName = parameters.string_get(STRINGS[25]);
                if (!gridSizeName.equalsIgnoreCase(STRINGS[50])) {
                    gridSizeName = STRINGS[75];
                }
            }
            catch (Exception ex) {
                throw ex;
            }

            // create save the grid properties
            double gridDouble = Pecos.gridSize(gridSizeName);
            gridConversion.setBinSize(gridDouble, gridDouble);  // set the grid size

            return true;
        }
        catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    // read input traces list    
    protected boolean readInputFiles() {
        try {
            if (!parameters.stringList_exists(STRINGS[31])) {
                errorMessage = STRINGS[71];
                failed = true;
                return false;
            }

            fileNames = parameters.stringList_get(STRINGS[31]);

            for (String fileName : fileNames) {
                Segy segy = new Segy();
                segy.setFileName(fileName);

                if (segy.isFileOK()) {

                    segy.setSegyDictionary(segyDictionary); // set global dictionary for each file header
                    segyFiles.add(segy);

                    totalTraceCount += segy.traceCount();
                }
            }
            if (totalTraceCount < 1) {
                errorMessage = STRINGS[60];
                failed = true;
                return false;
            }
            return true;
        }
        catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    // read output directory
    protected boolean readOutputDirectory() {
        try {
            if (!parameters.string_exists(STRINGS[53])) {
                errorMessage = STRINGS[10];
                failed = true;
                return false;
            }

            inputPath = parameters.string_get(STRINGS[77]);
            if (!Tools_FileSystem.exists_path(inputPath)) {
                errorMessage = STRINGS[48];
                failed = true;
                return false;
            }

            this.outputDirectory = inputPath + "" + outputFolderName;

            if (Tools_FileSystem.exists_path(outputDirectory)) {
                errorMessage = STRINGS[28];
                failed = true;
                return false;
            }
            return true;
        }
        catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    // read segy dictionary 
    protected boolean readSegyDictionary() {
        try {
            if (inputDictionary != null) {
                segyDictionary = inputDictionary;
                return true;
            }
            else if (!parameters.string_exists(STRINGS[33])) {
                errorMessage = STRINGS[29];
                failed = true;
                return false;
            }
            else {
                String headerFileName = parameters.string_get(STRINGS[33]);
                segyDictionary.setOpenFileName(headerFileName);

                if (!segyDictionary.isFileNameValid()) {
                    errorMessage = STRINGS[56];
                    failed = true;
                    return false;
                }
            }
            return true;
        }
        catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    // read folder name
    protected boolean readOutputFolderName() {                       // read name
        try {
            if (!parameters.string_exists(STRINGS[15])) {
                errorMessage = STRINGS[54];
                failed = true;
                return false;
            }

            // get output folder name
            outputFolderName = parameters.string_get(STRINGS[37]);

            if (outputFolderName.length() <= 1) {
                errorMessage = STRINGS[69];
                failed = true;
                return false;
            }
            return true;
        }
        catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }

    // execute
    @Override
    public boolean execute(IProgressMonitor monitor) {

        try {
            String tableFileType = STRINGS[61];

            // read grid size
            if (!readGridSize()) {
                return false;
            }

            // check ready
            if (!checkReady()) {
                return false;
            }

            // read segy dictionary creation parameters
            if (!readSegyDictionary()) {
                return false;
            }

            // read the SEG-Y files to get each input trace count
            if (!readInputFiles()) {
                return false;
            }

            // read output folder name
            if (!readOutputFolderName()) {
                return false;
            }

            // read input directory and output path
            if (!readOutputDirectory()) {
                return false;
            }

            // store absolute output path
            this.outputDirectory = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(inputPath, outputFolderName);

            // prepare tables
            if (!prepareTables()) {
                return false;
            }

            // scan input files for coordinate ranges
            //---------------------------------------
            for (Segy segy : segyFiles) {
                if (cancelled) {
                    break;
                }

                scanSegyFile(segy, monitor);
            } // files

            // fit the coordinate transform to the scanned coordinates
            coordinateTransform.fit();

            // import input SEG-Y files
            //-------------------------
            for (Segy segy : segyFiles) {
                if (cancelled) {
                    break;
                }
                importSegyFile(segy, monitor);
            } // files

            // ensure final written to disk (no trace table exists if nothing was appended)
            if (traceTable != null) {
                traceTable.finishedAppending(null);
            }

            if (cancelled) {
                com.SoldeBex.Tools.Tools_FileSystem.deletePathIfExists(outputDirectory);
                errorMessage = STRINGS[65];
                failed = true;
                return false;
            }

            // release trace table
            traceTable = null;

            monitor.setMessage_Level1(STRINGS[70]);

            // open the written trace table
            new TraceTable_Huge_Wrapper(traceTablePath);

            monitor.setMessage_Level1(STRINGS[98]);

            // export
            //-------
            String seismicDatabaseName = STRINGS[78];

            // output folder for tables
            String databasePath = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(outputDirectory, STRINGS[93]);
            String tablePath = com.SoldeBex.Tools.Tools_FileSystem.confirmSubDirectoryExists(databasePath, STRINGS[34]);
            fileIndexTable.saveToPath(outputDirectory);

            // jdbc connection
            String dbFileName = tablePath + seismicDatabaseName;
            DatabaseConnection db = JdbcCsvExporter.createSource(tableFileType, false, dbFileName);

            // save the tables
            long export_millisec = System.currentTimeMillis();

            db.createTable(primaryTable);
            db.insertRows(primaryTable, 0);

            db.createTable(secondaryTable);
            db.insertRows(secondaryTable, 0);

            db.createTable(fileIndexTable);
            db.insertRows(fileIndexTable, 0);

            export_millisec = System.currentTimeMillis() - export_millisec;
            System.out.println(STRINGS[57] + Long.toString(export_millisec));

            // add columns
            db.addColumn(STRINGS[7], STRINGS[63], DataType.Bool);
            db.execute(String.format(STRINGS[86], STRINGS[21]));

            db.addColumn(STRINGS[42], STRINGS[21], DataType.Bool);
            db.execute(String.format(STRINGS[2], STRINGS[21]));

            db.addColumn(STRINGS[7], STRINGS[74], DataType.Double);
            db.execute(String.format(STRINGS[96], STRINGS[76], STRINGS[43]));

            db.addColumn(STRINGS[7], STRINGS[79], DataType.Double);
            db.execute(String.format(STRINGS[45], STRINGS[13], STRINGS[22]));

            db.addColumn(STRINGS[7], STRINGS[20], DataType.Double);
            db.execute(String.format(STRINGS[45], STRINGS[46], STRINGS[84]));

            db.addColumn(STRINGS[42], STRINGS[76], DataType.Double);
            db.execute(String.format(STRINGS[94], STRINGS[76], STRINGS[40]));

            db.addColumn(STRINGS[42], STRINGS[13], DataType.Double);
            db.execute(String.format(STRINGS[41], STRINGS[13], STRINGS[22]));

            db.addColumn(STRINGS[42], STRINGS[46], DataType.Double);
            db.execute(String.format(STRINGS[41], STRINGS[46], STRINGS[84]));

            // set the SEG-Y dictionary file name
            String segyDictionaryPath = this.outputDirectory + STRINGS[99] + Segy_Dictionary.DOT_EXTENSION;
            segyDictionary.setFileName(segyDictionaryPath);

            // Save the grid
            String gridFilePath = this.outputDirectory + STRINGS[35];
            gridConversion.save(gridFilePath);

            // write the parameter file
            ParameterTree info = new ParameterTree();
            java.util.Date now = new java.util.Date();
            String creation = now.toString();

            info.string_put(STRINGS[27], tableFileType);
            info.string_put(STRINGS[19], gridSizeName);
            info.string_put(STRINGS[47], auxiliaryText);

            info.bool_put(STRINGS[85], true);
            info.bool_put(STRINGS[36], true);
            info.bool_put(STRINGS[95], true);
            info.int_put(STRINGS[11], primaryTable.row_count());
            info.int_put(STRINGS[68], secondaryTable.row_count());
            info.long_put(STRINGS[88], appendedTraceCount);
            info.string_put(STRINGS[91], STRINGS[5]);
            info.string_put(STRINGS[64], segyDictionaryPath);
            info.string_put(STRINGS[97], creation);
            info.string_put(STRINGS[89], creation);
            info.string_put(STRINGS[83], creation);
            info.int_put(STRINGS[72], maxHeaderValue);
            info.int_put(STRINGS[81], minHeaderValue);

            // save the parameter file
            String parameterFileName = this.outputDirectory + STRINGS[1];
            info.save(parameterFileName);

            // save parser conflicts
            String primaryConflictsFileName = this.outputDirectory + STRINGS[16];
            primaryParser.saveConflicts(primaryConflictsFileName);

            String secondaryConflictsFileName = this.outputDirectory + STRINGS[52];
            secondaryParser.saveConflicts(secondaryConflictsFileName);
        }
        catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
            this.errorMessage = ex.getMessage();
            this.failed = true;
            return false;
        }
        return true;
    }

    // update header range
    protected void updateHeaderRange(Ensemble ensemble) {
        try {

            // track the header value range
            if (!ensemble.dictionary().containsEntry(STRINGS[3], STRINGS[8])) {
                return;
            }
            int sequenceIndex = ensemble.dictionary().getEntryIndex(STRINGS[3], STRINGS[80]);
            for (int i = 0; i < ensemble.traceCount(); i++) {
                EnsembleTrace trace = ensemble.trace(i);
                int seqvalue = trace.header().getInt(sequenceIndex);
                maxHeaderValue = Math.max(maxHeaderValue, seqvalue);
                minHeaderValue = Math.min(minHeaderValue, seqvalue);
            }
        }
        catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }

    }

    // append ensemble to primary, secondary tables, trace table
    protected void appendEnsemble(long fileTracePosition, Ensemble ensemble) {
        try {
            // update header value range
            updateHeaderRange(ensemble);

            com.SoldeBex.Ensemble.Tools_Ensemble.setHeaderValue(ensemble, STRINGS[3], STRINGS[51], 0, 0, 0);

            com.SoldeBex.Ensemble.Tools_Ensemble.setHeaderValue(ensemble, STRINGS[3], STRINGS[9], 0, fileSequence, 0);
            com.SoldeBex.Ensemble.Tools_Ensemble.setHeaderLong(ensemble, STRINGS[3], STRINGS[92], 0, fileTracePosition, 1L);
            com.SoldeBex.Ensemble.Tools_Ensemble.setHeaderValue(ensemble, STRINGS[3], STRINGS[21], 0, 0, 0);

            // set primary index
            //------------------
            primaryParser.handleEnsemble(ensemble);

            // set secondary index
            //--------------------
            secondaryParser.handleEnsemble(ensemble);

            if (!segyDictionary.hasEntry(STRINGS[3], STRINGS[6])) {
                com.SoldeBex.Ensemble.Tools_Ensemble.setHeaderValue(ensemble, STRINGS[3], STRINGS[38], 0, -9999, 0);
            }

            if (!ensemble.dictionary().containsEntry(STRINGS[3], STRINGS[38])) {
                com.SoldeBex.Ensemble.Tools_Ensemble.setHeaderValue(ensemble, STRINGS[3], STRINGS[38], 0, -9999, 0);
            }
            com.SoldeBex.Ensemble.Tools_Ensemble.setHeaderValue(ensemble, STRINGS[3], STRINGS[17], 0, -9999, 0);
            com.SoldeBex.Ensemble.Tools_Ensemble.setHeaderValue(ensemble, STRINGS[3], STRINGS[87], 0, -9999, 0);

            com.SoldeBex.Ensemble.Tools_Ensemble.setHeaderValue(ensemble, STRINGS[3], STRINGS[73], 0, -9999, 0);
            com.SoldeBex.Ensemble.Tools_Ensemble.setHeaderValue(ensemble, STRINGS[3], STRINGS[82], 0, -9999, 0);

            com.SoldeBex.Ensemble.Tools_Ensemble.setHeaderValue(ensemble, STRINGS[3], STRINGS[58], 0, -9999, 0);
            com.SoldeBex.Ensemble.Tools_Ensemble.setHeaderValue(ensemble, STRINGS[3], STRINGS[67], 0, -9999, 0);

            com.SoldeBex.Ensemble.Tools_Ensemble.computeInlineCrossline(ensemble, gridConversion);

            // append ensemble to traceTable
            if (traceTable == null) {
                traceTable = new TraceTable_Huge(traceTablePath, STRINGS[3], ensemble, 6);
            }
            long count = traceTable.appendEnsemble(ensemble);
            appendedTraceCount += count;
        }
        catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
        return;
    }

    // import SEG-Y file to trace table
    // sequence all manages local exceptions 
    protected void importSegyFile(Segy segy, IProgressMonitor monitor) {
        if (cancelled) {
            return;
        }

        try {
            // convert name to unix format
            String segyFileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());
            File file = new File(segyFileName);

            // add to file index table
            fileSequence++;
            int rowIndex = fileIndexTable.row_increment();
            fileIndexTable.putInt(rowIndex, seqColumn, fileSequence);
            fileIndexTable.putString(rowIndex, fileNameColumn, file.getName());
            fileIndexTable.putString(rowIndex, directoryColumn, file.getParent());

            // size the ensemble to exactly fit each read group
            Ensemble ensemble = new Ensemble();

            // immediately write dictionary fields to ensemble dictionary
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
            ensemble.dictionary().addEntry(STRINGS[62], STRINGS[55], DataType.Int);

            long segyTracesRead = 0; // trace count extracted from file
            int segyTracesToRead = 2000; // read trace count

            // set up buffer
            int segyTraceBytes = segy.bytesPerTrace();
            int segyTotalBytes = segyTraceBytes * segyTracesToRead;
            ByteBuffer segyTraceBuffer = ByteBuffer_Shared.buffer(0, segyTotalBytes);

            // set byte order of the file
            segyTraceBuffer.order(segy.binaryHeader().byteOrder);

            // open segy file and read each group of traces
            RandomAccessFile raf = new RandomAccessFile(segy.fileName(), "");

            while (segyTracesRead < segy.traceCount()) {
                if (cancelled) {
                    break;
                }

                int readTraceCount;

                // read group of traces
                //-----------------------

                // extract sequence
                long segyLastTrace = segyTracesRead + segyTracesToRead - 1;
                segyLastTrace = Math.min(segyLastTrace, segy.traceCount() - 1);
                long segyTracesReadNow = segyLastTrace - segyTracesRead + 1;
                if (segyTracesReadNow > (long) Integer.MAX_VALUE) {
                    throw new Exception(STRINGS[18]);
                }
                readTraceCount = (int) segyTracesReadNow;

                // clear traces and accumulate associated arrays
                ensemble.clearTraces(false);

                // create all traces in the ensemble
                if (readTraceCount >= 1) {

                    // position file to the segy data start
                    //-------------------------------------
                    long start = 3600 + segyTracesRead * segyTraceBytes;
                    raf.seek(start);

                    // read buffered data
                    //-------------------
                    // read all the trace bytes for all traces in current read group
                    int totalBytes = readTraceCount * segy.bytesPerTrace();
                    raf.read(segyTraceBuffer.array(), 0, totalBytes);

                    // extract header words from buffer to trace
                    int readIndex;
                    for (readIndex = 0; readIndex < readTraceCount; ++readIndex) {
                        // add trace without clearing traces first, to ensemble
                        EnsembleTrace trace = ensemble.addTrace();

                        // add all header words
                        int traceOffsetBytes = readIndex * segy.bytesPerTrace();
                        try {
                            segyDictionary.fillTraceHeader(segyTraceBuffer, traceOffsetBytes, trace.header());
                        }
                        catch (Exception ex1) {
                            throw ex1;
                        }
                    }

                    // get x,y data index before projecting in next section
                    int xIndex = ensemble.dictionary().getEntryIndex(STRINGS[12], STRINGS[66]);
                    int yIndex = ensemble.dictionary().getEntryIndex(STRINGS[42], STRINGS[90]);

                    // add bin working field
                    int binIndex = ensemble.dictionary().addEntry(STRINGS[42], STRINGS[30], DataType.Int);

                    // snap x,y to the bin along the fitted line
                    //------------------------------------------
                    for (readIndex = 0; readIndex < ensemble.traceCount(); ++readIndex) {
                        EnsembleTrace trace = ensemble.trace(readIndex);
                        double xx = trace.header().getDouble(xIndex);
                        double yy = trace.header().getDouble(yIndex);
                        coordinateTransform.transform(xx, yy);

                        // store x,y as bin analysis field
                        int bin = (int) (.5f + coordinateTransform.distanceAlongLine / binSize);
                        xx = bin * binSize;
                        xx = xx / Math.sqrt(1 + coordinateTransform.slope * coordinateTransform.slope);
                        yy = xx * coordinateTransform.slope + coordinateTransform.intercept;

                        // save xy, bin 
                        try {
                            trace.header().putInt(binIndex, bin);

                            trace.header().putDouble(xIndex, xx);
                            trace.header().putDouble(yIndex, yy);
                        }
                        catch (Exception ex) {
                            throw ex;
                        }
                    }

                    // replace coordinates by the transformed ones
                    //--------------------------------------------
                    xIndex = ensemble.dictionary().getEntryIndex(STRINGS[32], STRINGS[22]);
                    yIndex = ensemble.dictionary().getEntryIndex(STRINGS[7], STRINGS[84]);

                    for (readIndex = 0; readIndex < ensemble.traceCount(); ++readIndex) {
                        EnsembleTrace trace = ensemble.trace(readIndex);
                        double xx = trace.header().getDouble(xIndex);
                        double yy = trace.header().getDouble(yIndex);

                        try {
                            coordinateTransform.transform(xx, yy);

                            trace.header().putDouble(xIndex, coordinateTransform.projectedX);
                            trace.header().putDouble(yIndex, coordinateTransform.projectedY);
                        }
                        catch (Exception ex) {
                            throw ex;
                        }
                    }

                    // (readTraceCount>=1)
                    appendEnsemble(segyTracesRead, ensemble);
                }

                // increment the trace count for this input file
                long currentTraceCount = ensemble.traceCount();
                tracesWritten += currentTraceCount;

                // update monitor
                String message = String.format(STRINGS[4], tracesWritten, primaryTable.row_count(), secondaryTable.row_count());
                monitor.setMessage_Level1(message);
                message = String.format(STRINGS[14], primaryParser.totalConflicts(), secondaryParser.totalConflicts());
                monitor.setMessage_Level2(message);

                double percentDone = 100.0 * tracesWritten / totalTraceCount;
                monitor.setPercentDone(percentDone);

                // next read group of traces
                segyTracesRead += segyTracesToRead;
            } // segy traces

            // close segy file
            raf.close();

            // write to log
            System.out.println(String.format(STRINGS[0], tracesWritten, primaryTable.row_count(), secondaryTable.row_count()));

            System.gc();
        }
        catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }

    // scan SEG-Y file for x,y coordinates
    // sequence all manages local exceptions 
    protected void scanSegyFile(Segy segy, IProgressMonitor monitor) {
        if (cancelled) {
            return;
        }

        try {
            // convert name to unix format
            String segyFileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());
            new File(segyFileName);

            // size the ensemble to exactly fit each read group
            Ensemble ensemble = new Ensemble();
            segyDictionary.prepareSeismicHeaderDictionary(ensemble.dictionary());
            long segyTracesRead = 0; // trace count extracted from file
            int segyTracesToRead = 2000; // read trace count

            // set up buffer
            int segyTraceBytes = segy.bytesPerTrace();
            int segyTotalBytes = segyTraceBytes * segyTracesToRead;
            ByteBuffer segyTraceBuffer = ByteBuffer_Shared.buffer(0, segyTotalBytes);

            // set byte order of the file
            segyTraceBuffer.order(segy.binaryHeader().byteOrder);

            // open segy file and read each group of traces
            RandomAccessFile raf = new RandomAccessFile(segy.fileName(), "");

            while (segyTracesRead < segy.traceCount()) {
                if (cancelled) {
                    break;
                }

                int readTraceCount;

                // read group of traces
                //-----------------------

                // determine last index in sequence
                long segyLastTrace = segyTracesRead + segyTracesToRead - 1;
                segyLastTrace = Math.min(segyLastTrace, segy.traceCount() - 1);
                long segyTracesReadNow = segyLastTrace - segyTracesRead + 1;
                if (segyTracesReadNow > (long) Integer.MAX_VALUE) {
                    throw new Exception(STRINGS[26]);
                }
                readTraceCount = (int) segyTracesReadNow;

                // clear traces and accumulate associated arrays
                ensemble.clearTraces(false);

                // create all traces in the ensemble
                if (readTraceCount >= 1) {

                    // position file to the segy data start
                    //-------------------------------------
                    long start = 3600 + segyTracesRead * segyTraceBytes;
                    raf.seek(start);

                    // read all the trace bytes for all traces in current read group
                    int totalBytes = readTraceCount * segy.bytesPerTrace();
                    raf.read(segyTraceBuffer.array(), 0, totalBytes);

                    for (int indexTrace = 0; indexTrace < readTraceCount; ++indexTrace) {
                        EnsembleTrace trace = ensemble.addTrace();

                        // add all header words
                        int indexOffset = indexTrace * segy.bytesPerTrace();
                        try {
                            segyDictionary.fillTraceHeader(segyTraceBuffer, indexOffset, trace.header());
                        }
                        catch (Exception ex1) {
                            throw ex1;
                        }
                    }
                }

                if (ensemble.traceCount() >= 1) {
                    // get x,y for coordinate analysis
                    //--------------------------------
                    int xIndex = ensemble.dictionary().getEntryIndex(STRINGS[7], STRINGS[22]);
                    int yIndex = ensemble.dictionary().getEntryIndex(STRINGS[7], STRINGS[84]);

                    for (int readIndex2 = 0; readIndex2 < ensemble.traceCount(); ++readIndex2) {
                        EnsembleTrace trace = ensemble.trace(readIndex2);
                        double xx = trace.header().getDouble(xIndex);
                        double yy = trace.header().getDouble(yIndex);

                        // accumulate coordinates for fitting the transform
                        try {
                            coordinateTransform.accumulate(xx, yy);
                        }
                        catch (Exception ex) {
                            throw ex;
                        }
                    }
                }

                // next read group of traces
                segyTracesRead += segyTracesToRead;
            } // segy traces

            // close segy file
            raf.close();
        }
        catch (Exception ex) {
            com.SoldeBex.Shared.ExceptionMonitor.add(ex);
        }
    }
}
