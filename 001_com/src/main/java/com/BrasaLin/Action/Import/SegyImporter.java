/*
 * Imports a list of SEG-Y files into a new project directory. Each readable file is read in runs
 * of traces into a reused Ensemble; its headers go into a header table through
 * EnsembleTableBuilder, its traces are appended to a TraceTable_Huge, and start times are summed
 * into per-offset bins. execute fixes the order: check the dictionary, load the file list, read
 * the project name, check the paths, create the directory and tables, import each file, then save
 * the tables, export them through a JDBC CSV source, and write a parameter file and two bin files.
 * Each step sets errorMessage and failed on error and returns false, and execute then stops.
 * Counters, bins and tables live in fields shared across files, so one instance serves one import
 * run.
 */
package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Geometry.EnsembleTableBuilder;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcCsvExporter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public class SegyImporter extends BaseAction
{
    protected String baseDirectory = "";
    protected String projectName = "";
    protected String outputDirectory = "";
    protected String traceTableDirectory = ""; // subdirectory of the output directory holding the trace table
    /**
     * Stays null until loadFileList fills it from the parameters.
     */
    protected ArrayList<String> fileNames = null;
    /**
     * Holds only the files whose isFileOK check passed, each given the shared segyDictionary;
     * importSegy walks this list in order.
     */
    protected ArrayList<Segy> segyFiles = new ArrayList<Segy>(); // Segy files ...
    protected long totalTraceCount = 0; // total traces in all readable input files
    /**
     * Running total across all files; divided by totalTraceCount in importSegy to get the percent
     * done.
     */
    protected long tracesProcessed = 0;

    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
    /**
     * Read in validateDictionary with a default of true. It decides which dictionary entries are
     * required, is passed to EnsembleTableBuilder, and is recorded in the parameter file.
     */
    protected boolean strictDictionary = true;
    protected Table_Abstract headerTable = new Table_Memory(); // header table
    protected EnsembleTableBuilder geometry;
    protected Table_Abstract fileTable = new Table_Memory();
    /**
     * These three column indices come from column_append in createOutputTables and are only valid
     * after it has run.
     */
    protected int fileIdColumn; // int
    protected int fileNameColumn; // text
    protected int filePathColumn; // text
    /**
     * Created lazily from the first ensemble that is appended, so that ensemble sets up the table.
     */
    protected TraceTable_Huge traceTable;
    protected long appendedTraceCount = 0; // number of traces appended to trace table

    /**
     * Incremented before each file is imported, so the first file gets id 1000, the second 1001,
     * and so on. The same value goes into the file table's id column and into the ensemble headers
     * in appendEnsemble, which ties each trace to its source file.
     */
    protected int ensembleCount = 999;
    protected long defaultLimit = 999L;

    // Start time statistics, binned by offset
    protected double binWidth = 25.0;

    /**
     * Both lists are indexed by (int)(offset / binWidth) and are grown together in accumulateBins,
     * so they always have the same size.
     */
    protected ArrayList<Bin> primaryBins = new ArrayList<Bin>();
    protected ArrayList<Bin> secondaryBins = new ArrayList<Bin>();
    protected class Bin
    {
        /**
         * Starting weight is a tiny positive value, so the division sum / weight in writeBins is
         * defined for a bin that received no traces; such a bin reports a mean of 0.
         */
        public double weight = 1e-40;
        public double lowerBound = 0.0;
        public double sum = 0.0;
        public double upperBound = 0.0; // Not used ...
    }

    /**
     * Filled once by the static block below and read only through lookupString.
     */
    private static final String[] STRINGS;

    /**
     * Runs once at class load and must finish before any lookupString call; the 64-slot array it
     * assigns to STRINGS was pre-filled by Arrays.fill, so no slot holds null.
     */
    static
    {
        // Decodes the string table
        String[] decoded = new String[64];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\n';
        int position = -1;
        outer:
        while ( true )
        {
            int key = 107;
            position++;
            String chunk = encoded.substring(Math.min(position, encoded.length()), Math.min(position + chunkLength, encoded.length()));
            int mode = -1;
            while ( true )
            {
                int currentMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while ( true )
                {
                    if ( charCount <= index )
                    {
                        String value = new String( chars ).intern();
                        switch ( currentMode )
                        {
                            case 0:
                                decoded[count++] = value;
                                if ( ( position += chunkLength ) < encodedLength )
                                {
                                    chunkLength = encoded.charAt( position );
                                    break;
                                }
                                STRINGS = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ( ( position += chunkLength ) < encodedLength )
                                {
                                    chunkLength = encoded.charAt( position );
                                    continue outer;
                                }
                                encoded = "";
                                encodedLength = "".length();
                                chunkLength = '\f';
                                position = -1;
                                break;
                        }
                        key = 7;
                        position++;
                        chunk = encoded.substring(Math.min(position, encoded.length()), Math.min(position + chunkLength, encoded.length()));
                        mode = 0;
                        break;
                    }
                    char current = chars[index];
                    int mask;
                    switch ( index % 7 )
                    {
                        case 0:
                            mask = 125;
                            break;
                        case 1:
                            mask = 125;
                            break;
                        case 2:
                            mask = 75;
                            break;
                        case 3:
                            mask = 56;
                            break;
                        case 4:
                            mask = 98;
                            break;
                        case 5:
                            mask = 102;
                            break;
                        default:
                            mask = 80;
                            break;
                    }
                    chars[index] = (char) ( current ^ ( key ^ mask ) );
                    index++;
                }
            }
        }
    }

    /**
     * Valid indexes are 0 to 63; any other index throws ArrayIndexOutOfBoundsException.
     */
    private static String lookupString( int index )
    {
        return STRINGS[index];
    }


    /**
     * bufferSize 1024 is the number of trace numbers importSegy requests per batch.
     */
    public SegyImporter()
    {
        super();
        actionName = lookupString( 9 );
        bufferSize = 1024;
    }

    @Override protected void onParametersLoaded() {
    }

    /**
     * Must run after outputDirectory holds the created project directory and before any file is
     * imported, because importSegy and appendEnsemble use the column indices, traceTableDirectory
     * and geometry set here.
     */
    protected boolean createOutputTables()
    {
        try
        {
            fileTable.setName( lookupString( 45 ) );
            fileIdColumn = fileTable.column_append( lookupString( 24 ), DataType.Int );
            fileNameColumn = fileTable.column_append( lookupString( 36 ), DataType.Text );
            filePathColumn = fileTable.column_append( lookupString( 33 ), DataType.Text );
            traceTableDirectory = Tools_FileSystem.confirmSubDirectoryExists( outputDirectory, lookupString( 42 ) );
            headerTable.setName( lookupString( 28 ) );
            geometry = new EnsembleTableBuilder( headerTable, strictDictionary );
            geometry.forceAll = true;
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex );
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    /**
     * Files that fail isFileOK are skipped without an error. The step fails only when the summed
     * trace count is below 1, for example when the list is empty or every file is unreadable or
     * has no traces.
     */
    protected boolean loadFileList()
    {
        try
        {
            if ( parameters.stringList_exists( lookupString(56) ) == false )
            {
                errorMessage = lookupString( 46 );
                failed = true;
                return false;
            }
            fileNames = parameters.stringList_get( lookupString( 45 ) );
            for ( String fileName : fileNames )
            {
                Segy segy = new Segy();
                segy.setFileName( fileName );
                if ( segy.isFileOK() )
                {
                    // Every kept file shares one dictionary, so headers from all files are mapped
                    // the same way into the one header table.
                    segy.setSegyDictionary( segyDictionary );
                    segyFiles.add( segy );
                    totalTraceCount += segy.traceCount();
                }
            }
            if ( totalTraceCount < 1 )
            {
                errorMessage = lookupString( 43 );
                failed = true;
                return false;
            }
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex );
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    /**
     * The base directory must already exist and the project directory must not. This keeps an
     * import from writing into an existing project. projectName must already be set, which is why
     * execute calls readProjectName first.
     */
    protected boolean checkInputPaths()
    {
        try
        {            
            if (parameters.string_exists(lookupString(50)) == false) 
            {
                errorMessage = lookupString( 44 );
                failed = true;
                return false;
            }

            baseDirectory = parameters.string_get( lookupString( 0 ) );
            if ( Tools_FileSystem.exists_path( baseDirectory ) == false )
            {
                errorMessage = lookupString( 37 );
                failed = true;
                return false;
            }
            outputDirectory = baseDirectory + "" + projectName;
            if ( Tools_FileSystem.exists_path( outputDirectory ) == true )
            {
                errorMessage = lookupString( 13 );
                failed = true;
                return false;
            }
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex );
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    /**
     * The strict flag is read first because it chooses the required entries. Then the dictionary
     * file name must be valid, and then each required entry is checked in turn; the first missing
     * entry sets its own message.
     */
    protected boolean validateDictionary()
    {
        try
        {
            strictDictionary = parameters.bool_get(lookupString(10), true);
            if (parameters.string_exists(lookupString(49)) == false)
            {
                errorMessage = lookupString( 58 );
                failed = true;
                return false;
            }
            String dictionaryFileName = parameters.string_get( lookupString(41) );
            segyDictionary.setOpenFileName( dictionaryFileName );
            if ( segyDictionary.isFileNameValid() == false )
            {
                errorMessage = lookupString( 3 );
                failed = true;
                return false;
            }
            if ( segyDictionary.hasEntry( lookupString( 8 ), lookupString( 4 ) ) == false )
            {
                errorMessage = lookupString( 15 ) ;
                failed = true;
                return false;
            }
            // Strict mode requires one entry; relaxed mode requires two different entries instead.
            if ( strictDictionary )
            {
                if ( segyDictionary.hasEntry(lookupString(48), lookupString( 28 )) == false )
                {
                    errorMessage = lookupString( 16 );
                    failed = true;
                    return false;
                }
            }
            else
            {
                if ( segyDictionary.hasEntry(lookupString(28), lookupString( 57 )) == false)
                {
                    errorMessage = lookupString( 22 );
                    failed = true;
                    return false;
                }
                if ( segyDictionary.hasEntry(lookupString(28), lookupString( 31 )) == false)
                {
                    errorMessage = lookupString( 59 );
                    failed = true;
                    return false;
                }
            }
            if ( segyDictionary.hasEntry( lookupString( 28 ), lookupString( 63 ) ) == false )
            {
                errorMessage = lookupString( 17 );
                failed = true;
                return false;
            }
            if ( segyDictionary.hasEntry( lookupString( 28 ), lookupString( 25 )) == false)
            {
                errorMessage = lookupString( 60 );
                failed = true;
                return false;
            }
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex );
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    /**
     * Names shorter than two characters are rejected: "A" fails, "AB" passes.
     */
    protected boolean readProjectName()
    {
        try
        {
            if ( parameters.string_exists( lookupString( 11 ) ) == false ) {
                errorMessage = lookupString( 35 );
                failed = true;
                return false;
            }
            projectName = parameters.string_get( lookupString( 47 ) );
            if ( projectName.length() < 2 ) {
                errorMessage = lookupString( 54 );
                failed = true;
                return false;
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add( ex );
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
        return true;
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            // The steps run in dependency order: the dictionary before the files that use it, and
            // the project name before checkInputPaths, which builds outputDirectory from it.
            if ( validateDictionary() == false )
            {
                return false;
            }
            if ( loadFileList() == false )
            {
                return false;
            }
            if ( readProjectName() == false )
            {
                return false;
            }
            if ( checkInputPaths() == false )
            {
                return false;
            }
            // The directory is created only after checkInputPaths has confirmed it did not exist;
            // the returned path is used for every output below.
            outputDirectory = Tools_FileSystem.confirmSubDirectoryExists( baseDirectory, projectName );
            if ( createOutputTables() == false )
            {
                return false;
            }
            // Cancellation is checked before each file and again between batches inside
            // importSegy, so a file already under way stops at the next batch boundary.
            for ( Segy segy : segyFiles )
            {
                if ( cancelled == false )
                {
                    importSegy( segy, monitor );
                }
            }
            // Save tables
            traceTable.finishedAppending( null );
            // The trace table has already been finished above, so on cancel appending is complete
            // before the whole project directory is deleted.
            if (cancelled)
            {
                Tools_FileSystem.deletePathIfExists(outputDirectory );
                errorMessage = lookupString(19);
                failed = true;
                return false;
            }
            // The field reference is released before a TraceTable_Huge_Wrapper is constructed over
            // the same trace-table directory.
            traceTable = null;
            monitor.setMessage_Level1(lookupString(61));
            new TraceTable_Huge_Wrapper(traceTableDirectory);
            monitor.setMessage_Level1(lookupString(51));
            // Both in-memory tables are written into the project directory before the same tables
            // are exported to the database below.
            headerTable.saveToPath(outputDirectory);
            fileTable.saveToPath(outputDirectory);

            String databaseType = lookupString(39);
            String sourcePath = outputDirectory + lookupString(62);
            // Each table is created and then filled from row 0; the elapsed time in milliseconds
            // for the whole export is printed.
            DatabaseConnection db = JdbcCsvExporter.createSource(databaseType, false, sourcePath);
            long startTime = System.currentTimeMillis();
            db.createTable(headerTable);
            db.insertRows(headerTable, 0);
            db.createTable(fileTable);
            db.insertRows(fileTable, 0);
            long endTime = System.currentTimeMillis();
            System.out.println(lookupString(52) + Long.toString(endTime - startTime));
            // The dictionary's file name is set to a path inside the project. The parameter tree
            // then records the database type, the strict flag, the header row count,
            // appendedTraceCount, that dictionary path and the creation time.
            String dictionaryFileName = outputDirectory + lookupString(34) + Segy_Dictionary.DOT_EXTENSION;
            segyDictionary.setFileName(dictionaryFileName);
            ParameterTree tempTree1 = new ParameterTree();
            Date tempDate1 = new Date();
            String createdDate = tempDate1.toString();
            tempTree1.string_put( lookupString( 40 ), databaseType );
            tempTree1.bool_put( lookupString( 18 ), strictDictionary );
            tempTree1.int_put( lookupString( 7 ), headerTable.row_count() );
            tempTree1.long_put( lookupString( 32 ), appendedTraceCount );
            tempTree1.string_put( lookupString( 5 ), lookupString( 27 ) );
            tempTree1.string_put( lookupString( 41 ), dictionaryFileName );
            tempTree1.string_put( lookupString( 23 ), createdDate );
            String parameterFileName = outputDirectory + lookupString( 20 );
            tempTree1.save( parameterFileName );
            String outputFileName = outputDirectory + lookupString( 53 );

            // Bins are written last; a failure inside writeBins is only logged to ExceptionMonitor
            // and does not change the true result.
            writeBins(primaryBins, lookupString(1));
            writeBins(secondaryBins, lookupString(12));
            return true;
        }
        catch ( Exception ex )
        {
            // Any exception from the sequence above is logged and turned into a failed result with
            // the exception's message.
            ExceptionMonitor.add( ex );
            errorMessage = ex.getMessage();
            failed = true;
            return false;
        }
    }


    // Writes the bin count and width, then the mean and weight of each bin
    protected void writeBins( ArrayList<Bin> bins, String string )
    {
        try
        {
            // The target path is outputDirectory joined directly to the given name.
            BufferedWriter bufferedWriter = new BufferedWriter( new FileWriter( outputDirectory + "" + string ) );

            bufferedWriter.write( Integer.toString( bins.size() ) ); // Number of bins
            bufferedWriter.write( lookupString( 26 ) );
            bufferedWriter.write( Double.toString( binWidth ) );
            bufferedWriter.newLine();
            for ( Bin b : bins )
            {
                // Example: three traces with start times 100, 110 and 120 give the secondary bin
                // weight 3 + 1e-40 and sum 330, so its mean is about 110. The matching primary bin
                // has sum 390, so its mean is about 130.
                double mean = b.sum / b.weight;
                bufferedWriter.write( Double.toString( mean ) );
                bufferedWriter.write( lookupString( 2 ) );
                bufferedWriter.write( Double.toString( b.weight ) );
                bufferedWriter.newLine();

            }
            // The writer is closed only on the normal path; an exception goes to ExceptionMonitor
            // and returns without rethrowing.
            bufferedWriter.close();
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex );
        }
    }

    /**
     * Header entry indexes are looked up once per ensemble, and then each trace is tested. A trace
     * counts only when its valid flag is 1, its sample index is above 0, its offset is not
     * negative and its start time is not negative.
     */
    protected void accumulateBins( Ensemble ensemble )
    {
        try
        {
            Tools_Ensemble.findFirstValidSample( ensemble );
            int sampleIndexEntry = ensemble.dictionary().getEntryIndex(lookupString(14), lookupString(6));
            int offsetEntry = ensemble.dictionary().getEntryIndex(lookupString(8), lookupString(29));
            int validEntry = ensemble.dictionary().getEntryIndex(lookupString(8), lookupString(38));
            for ( int traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++ )
            {
                EnsembleTrace trace = ensemble.trace(traceIndex);
                FloatArrayWrapper data = trace.data();
                int sampleIndex = trace.header().getInt(sampleIndexEntry);
                // Start time is the shifted first-sample coordinate plus sampleIndex sample
                // intervals; for example, coordinate 0, interval 4 and index 25 give 100.
                double startTime = data.getFirstSampleCoord_WithShifts() + (sampleIndex * data.getSampleInterval());
                double offset = trace.header().getDouble(offsetEntry);
                int valid = trace.header().getInt(validEntry);
                if (valid == 1 && sampleIndex > 0 && offset >= 0 && startTime >= 0.0) {

                    // Bin index by offset; grow both bin lists as needed
                    int index = (int) (offset / binWidth);
                    while (index >= primaryBins.size())
                    {
                        primaryBins.add(new Bin());
                    }
                    while (index >= secondaryBins.size())
                    {
                        secondaryBins.add(new Bin());
                    }
                    Bin primary = primaryBins.get(index);
                    Bin secondary = secondaryBins.get(index);
                    secondary.weight = secondary.weight + 1.0;
                    secondary.sum += startTime;
                    primary.weight = primary.weight + 1.0;
                    // The primary bin adds 20 to each start time. Both bins always receive the
                    // same traces, so the primary mean equals the secondary mean plus 20.
                    primary.sum = primary.sum + startTime + 20;
                }
            }
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex );
        }
    }

    /**
     * Headers are stamped with the file id and trace numbering from firstTraceNumber before
     * geometry reads the ensemble, so the header table rows include them. An exception is only
     * logged, so the import goes on with the next batch.
     */
    protected void appendEnsemble( long firstTraceNumber, Ensemble ensemble )
    {
        try
        {
            Tools_Ensemble.setHeaderValue( ensemble, lookupString(8), lookupString(30), 0, ensembleCount, 0);
            Tools_Ensemble.setHeaderLong( ensemble, lookupString(8), lookupString(21), 0, firstTraceNumber, 1L);
            geometry.populateFromEnsemble(ensemble);
            accumulateBins( ensemble );
            if ( traceTable == null )
            {
                // The first appended ensemble sets up the trace table in traceTableDirectory.
                traceTable = new TraceTable_Huge(traceTableDirectory, lookupString(8), ensemble, 8);
            }
            int traceCount = traceTable.appendEnsemble(ensemble);
            // Uses the count returned by appendEnsemble, not ensemble.traceCount(), so this total
            // reflects what the trace table accepted.
            appendedTraceCount += traceCount;
        }
        catch ( Exception ex )
        {
            ExceptionMonitor.add( ex );
        }
    }

    /**
     * The file-table row is written before any traces, using the id that appendEnsemble will stamp
     * into those traces' headers.
     */
    protected void importSegy( Segy segy, IProgressMonitor monitor )
    {
        try
        {
            if ( cancelled )
            {
                return;
            }
            String unixFileName = Tools_FileSystem.convertToUnixFileName(segy.fileName());
            File inputFile = new File(unixFileName);
            ensembleCount++;
            int r = fileTable.row_increment();
            fileTable.putInt(r, fileIdColumn, ensembleCount);
            fileTable.putString(r, fileNameColumn, inputFile.getName());
            fileTable.putString(r, filePathColumn, inputFile.getParent());
            Ensemble ensemble = new Ensemble();
            int batchSize = 2000;
            // Each batch asks for bufferSize consecutive trace numbers starting at firstTrace.
            // With 1024 and a 2500-trace file, batches start at 0, 1024 and 2048, and the loop
            // ends when firstTrace reaches 3072.
            long[] traceNumbers = new long[bufferSize];
            long firstTrace = 0L;
            segy.setSegyDictionary(segyDictionary);
            while (firstTrace  < segy.traceCount() && cancelled == false)
            {
                for (int i = 0; i < bufferSize; i++)
                {
                    traceNumbers[i] = firstTrace + i;
                }
                // A single Ensemble object is reused, so its traces are cleared before each batch
                // fills it again.
                ensemble.clearTraces(false);
                segy.populateEnsemble(ensemble, traceNumbers, bufferSize, true, true);
                // An empty batch is not appended but still updates the progress message.
                if (ensemble.traceCount() > 0) appendEnsemble(firstTrace, ensemble);
                tracesProcessed += ensemble.traceCount();
                String progressMessage = String.format( lookupString( 55 ), tracesProcessed, headerTable.row_count());
                monitor.setMessage_Level1(progressMessage);
                // Example: 1024 of 4096 traces gives 25.0 percent. loadFileList guarantees that
                // totalTraceCount is at least 1.
                monitor.setPercentDone((100.0 * tracesProcessed) / totalTraceCount);
                firstTrace += traceNumbers.length;

            }
            // Requested once per file, after all of its batches have been handled.
            System.gc();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

}
