package com.BrasaLin.Action.Import;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Geometry.QueryOrigin;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcExportHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;

public class SegyImporter2 extends BaseAction
{
    private static final String[] STRINGS;

    // decodes the string table used by this action
    static
    {
        String[] decoded = new String[64];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String[] segments = { "", "" };
        char[] firstLengths = { ',', '\u000b' };
        int[] keys = { 35, 5 };

        for (int segment = 0; segment < segments.length; segment++)
        {
            String encoded = segments[segment];
            int encodedLength = encoded.length();
            int partLength = firstLengths[segment];
            int position = -1;
            while (true)
            {
                position++;
                if (position + partLength > encoded.length()) break;
                char[] chars = encoded.substring(position, position + partLength).toCharArray();
                for (int charIndex = 0; charIndex < chars.length; charIndex++)
                {
                    int mask;
                    switch (charIndex % 7)
                    {
                        case 0:
                            mask = 76;
                            break;
                        case 1:
                            mask = 76;
                            break;
                        case 2:
                            mask = 30;
                            break;
                        case 3:
                            mask = 33;
                            break;
                        case 4:
                            mask = 54;
                            break;
                        case 5:
                            mask = 97;
                            break;
                        default:
                            mask = 112;
                            break;
                    }
                    chars[charIndex] = (char) (chars[charIndex] ^ (keys[segment] ^ mask));
                }
                decoded[count++] = new String(chars).intern();

                position += partLength;
                if (position >= encodedLength)
                    break;
                partLength = encoded.charAt(position);
            }
        }
        STRINGS = decoded;
    }

    public SegyImporter2()
    {
        super.actionName = STRINGS[50];
        super.bufferSize = 1024;
    }

    @Override
    protected void onParametersLoaded()
    {


    }

    // created or loaded during initialization
    protected String basePath = "";
    protected String subDirName = "";
    protected String outputPath = "";
    protected String traceTablePath = "";

    protected ArrayList<String> fileNames = null;
    protected ArrayList<Segy> segyFiles = new ArrayList<Segy>();
    protected long totalTraceCount = 0;
    protected long tracesProcessed = 0;
    protected Segy_Dictionary segyDictionary = new Segy_Dictionary();
    protected boolean headerCheck = true;

    protected Table_Abstract traceHeaderTable = new Table_Memory();
    protected QueryOrigin geometryProcessor;
    protected Table_Abstract fileTable = new Table_Memory();
    protected int seqColumn;
    protected int nameColumn;
    protected int parentColumn;

    protected TraceTable_Huge traceTable;
    protected long appendedTraceCount = 0;

    protected class Bin
    {
        public double count = 1e-40;
        public double lowerBound = 0.0;
        public double sum = 0;
        public double upperBound = 0;
    }

    protected int fileSequence = 999;
    protected long defaultLimit = 999;
    protected double binWidth = 25;
    protected ArrayList<Bin> offsetBins = new ArrayList<Bin>();
    protected ArrayList<Bin> timeBins = new ArrayList<Bin>();

    protected boolean initOutputTables()
    {
        try
        {
            fileTable.setName(STRINGS[17]);
            seqColumn = fileTable.column_append(STRINGS[23], DataType.Int);
            nameColumn = fileTable.column_append(STRINGS[55], DataType.Text);
            parentColumn = fileTable.column_append(STRINGS[6], DataType.Text);

            traceTablePath  = Tools_FileSystem.confirmSubDirectoryExists(outputPath, STRINGS[15]);

            traceHeaderTable.setName(STRINGS[27]);
            geometryProcessor = new QueryOrigin(traceHeaderTable,headerCheck);
            geometryProcessor.includeAllTraces = true; // we don't want to leave any traces out of table...

            return true;
        }
        catch (Exception loadException)
        {
            ExceptionMonitor.add (loadException);
            failureReason = loadException.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean loadSegyFiles()
    {
        try
        {
            if ((parameters.stringList_exists(STRINGS[43])) == false)
            {
                failureReason = STRINGS[38];
                failed = true;
                return false;
            }

            fileNames = parameters.stringList_get(STRINGS[43]);
            for (String fileName : fileNames)
            {
                Segy segyFile = new Segy();
                segyFile.setFileName(fileName);
                if (segyFile.isFileOK() == true) // going to be reopening it again later...
                {
                    segyFile.setSegyDictionary(segyDictionary);
                    segyFiles.add(segyFile);
                    totalTraceCount += segyFile.traceCount();
                }

            }

            if (totalTraceCount < 1)
            {
                failureReason = STRINGS[11];
                failed = true;
                return false;
            }
            return true;
        }
        catch (Exception loadException)
        {
            ExceptionMonitor.add (loadException);
            failureReason = loadException.getMessage();
            failed = true;
            return false;
        }

    }

    protected boolean checkOutputPath()
    {
        try
        {
            if (parameters.string_exists(STRINGS[13]) == false)
            {
                failureReason = STRINGS[41];
                failed = true;
                return false;
            }
            basePath = parameters.string_get(STRINGS[18]);
            if (Tools_FileSystem.exists_path(basePath) == false)
            {
                failureReason = STRINGS[48];

                failed = true;
                return false;
            }
            outputPath = basePath + "" + subDirName;
            if (Tools_FileSystem.exists_path(outputPath) == true)
            {
                failureReason = STRINGS[1];
                failed = true;
                return false;
            }

            return true;
        }
        catch (Exception loadException)
        {
            ExceptionMonitor.add (loadException);
            failureReason = loadException.getMessage();
            failed = true;
            return false;
        }
    }

    protected boolean validateDictionary()
    {
        try
        {
            headerCheck = parameters.bool_get(STRINGS[47], true);

            if ((parameters.string_exists(STRINGS[4])) == false)
            {
                failureReason = STRINGS[12];
                failed = true;
                return false;
            }

            String dictionaryName = parameters.string_get(STRINGS[4]);
            segyDictionary.setOpenFileName(dictionaryName);

            if (segyDictionary.isFileNameValid() == false)
            {
                failureReason = STRINGS[54];
                failed = true;
                return false;
            }

            if (segyDictionary.hasEntry(STRINGS[34], STRINGS[7]) == false)
            {
                failureReason = STRINGS[33];
                failed = true;
                return false;
            }

            if (headerCheck == true) {
                if (segyDictionary.hasEntry(STRINGS[9], STRINGS[9]) == false)
                {
                    failureReason = STRINGS[46];
                    failed = true;
                    return false;
                }
            } else {
                if (segyDictionary.hasEntry(STRINGS[9], STRINGS[56]) == false)
                {
                    failureReason = STRINGS[37];
                    failed = true;
                    return false;
                }

                if (segyDictionary.hasEntry(STRINGS[9], STRINGS[5]) == false)
                {
                    failureReason = STRINGS[61];
                    failed = true;
                    return false;
                }
            }


            if (segyDictionary.hasEntry(STRINGS[9], STRINGS[14]) == false)
            {
                failureReason = STRINGS[0];
                failed = true;
                return false;
            }
            if (segyDictionary.hasEntry(STRINGS[9], STRINGS[28]) == false)
            {
                failureReason = STRINGS[16];
                failed = true;
                return false;
            }
        }
        catch (Exception loadException)
        {
            ExceptionMonitor.add (loadException);
            failureReason = loadException.getMessage();
            failed = true;
            return false;
        }

        return true;
    }

    protected boolean readSubDirectory()
    {
        try
        {
            if ((parameters.string_exists(STRINGS[20])) == false)
            {
                failureReason = STRINGS[35];
                failed = true;
                return false;
            }

            subDirName = parameters.string_get(STRINGS[57]);
             if (subDirName.length() <= 1)
             {
                 failureReason = STRINGS[49];
                 failed = true;
                 return false;
             }

            return true;
        }
        catch (Exception loadException)
        {
            ExceptionMonitor.add (loadException);
            failureReason = loadException.getMessage();
            failed = true;
            return false;
        }
    }

    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        try
        {
            if (!validateDictionary())
                return false;

            if (!loadSegyFiles())
                return false;

            if (!readSubDirectory())
                return false;

            if (!checkOutputPath())
                return false;

            outputPath = Tools_FileSystem.confirmSubDirectoryExists(basePath, subDirName);

            if (!initOutputTables())
                return false;

            for (Segy segyFile : segyFiles)
            {
                if (initialized)
                    break;

                processSegyFile(segyFile, monitor);
            }

            traceTable.finishedAppending(null);
            if (initialized)
            {
                Tools_FileSystem.deletePathIfExists(outputPath);
                failureReason = STRINGS[31];
                failed = true;

                return false;
            }
            traceTable = null;

            monitor.setMessage_Level1(STRINGS[2]);

            new TraceTable_Huge_Wrapper(traceTablePath);

            monitor.setMessage_Level1(STRINGS[62]);

            traceHeaderTable.saveToPath(outputPath);
            fileTable.saveToPath(outputPath);

            String dataTypeName = STRINGS[42];
            boolean metaDataOnly = false;
            String databasePath = outputPath + STRINGS[53];

            DatabaseConnection dataConnection = JdbcExportHelper.createFileHandler(
                    dataTypeName, metaDataOnly, databasePath
            );

            long startTime = System.currentTimeMillis();

            dataConnection.exportTable(traceHeaderTable);
            dataConnection.exportTable(traceHeaderTable,0);
            dataConnection.exportTable(fileTable);
            dataConnection.exportTable(fileTable,0);

            long endTime = System.currentTimeMillis();
            long elapsed = endTime - startTime;
            System.out.println(STRINGS[26] + Long.toString(elapsed));

            String newDictPath = outputPath + STRINGS[29] + Segy_Dictionary.DOT_EXTENSION;

            segyDictionary.setFileName(newDictPath); // where to write new one...

            // directory info file to cover a few additional items that aren't included in dictionary
            ParameterTree dictInfo = new ParameterTree();
            Date now = new Date();
            String dateTime = now.toString();

            dictInfo.string_put(STRINGS[36], dataTypeName);
            dictInfo.bool_put(STRINGS[21],headerCheck);
            dictInfo.int_put(STRINGS[60],traceHeaderTable.row_count());
            dictInfo.long_put(STRINGS[58], appendedTraceCount);
            dictInfo.string_put(STRINGS[19], STRINGS[25]);
            dictInfo.string_put(STRINGS[59], newDictPath);
            dictInfo.string_put(STRINGS[30], dateTime);

            String dictInfoPath = outputPath + STRINGS[22];

            dictInfo.save(dictInfoPath);

            String oldDictionary = outputPath +STRINGS[32];

            writeBins(offsetBins, STRINGS[39]);
            writeBins(timeBins, STRINGS[63]);
        }
        catch (Exception loadException)
        {
            ExceptionMonitor.add (loadException);
            failureReason = loadException.getMessage();
            failed = true;

            return false;
        }
        return true;
    }

    protected void writeBins(ArrayList<Bin> bins, String fileName)
    {
        try
        {
            String outputFile = outputPath + "" + fileName;
            BufferedWriter outputWriter = new BufferedWriter(new FileWriter(outputFile));

            outputWriter.write(Integer.toString(bins.size()));
            outputWriter.write(STRINGS[3]);
            outputWriter.write(Double.toString(binWidth));
            outputWriter.newLine();

            for (Bin bin : bins)
            {
                double average = bin.sum / bin.count;

                outputWriter.write(Double.toString(average));
                outputWriter.write(STRINGS[44]);
                outputWriter.write(Double.toString(bin.count));
                outputWriter.newLine();
            }

            outputWriter.close();
        }
        catch (Exception loadException)
        {
            ExceptionMonitor.add (loadException);
            // should be functional even if this routine fails...
        }
    }

    protected void binEnsemble(Ensemble ensemble)
    {
        try
        {
            Tools_Ensemble.findFirstValidSample(ensemble); // side effect: populates all tir
            EnsembleHeaderDictionary dictionary = ensemble.dictionary();

            int tirIndex = dictionary.getEntryIndex(STRINGS[24], STRINGS[10]);
            int tracerIndex = ensemble.dictionary().getEntryIndex(STRINGS[34], STRINGS[51]);
            int statusIndex = ensemble.dictionary().getEntryIndex(STRINGS[34], STRINGS[52]);

            for (int traceNumber = 0; traceNumber < ensemble.traceCount(); traceNumber++)
            {
                EnsembleTrace trace = ensemble.trace(traceNumber);
                FloatArrayWrapper data = trace.data();

                int tir = trace.header().getInt(tirIndex);
                double time = data.getFirstSampleCoord_WithShifts() + data.getSampleInterval() * tir;
                double offset = trace.header().getDouble(tracerIndex);
                int status = trace.header().getInt(statusIndex);

                if ((status == 1) && (tir > 0) && (offset >= 0) && (time >= 0)) // ignore if time shifted or dead
                {
                    int binNumber = (int)(offset / binWidth);
                    while (binNumber >= offsetBins.size())
                    {
                        offsetBins.add(new Bin());
                    }

                    while (binNumber >= timeBins.size())
                    {
                        timeBins.add(new Bin());
                    }

                    Bin timeBin = timeBins.get(binNumber);
                    Bin offsetBin = offsetBins.get(binNumber);

                    timeBin.count++;
                    timeBin.sum += time;

                    offsetBin.count++;
                    offsetBin.sum += time + 20;
                }

            }
        }
        catch (Exception loadException)
        {
            ExceptionMonitor.add (loadException);
        }
    }


    protected void appendEnsemble(long traceNumber, Ensemble ensemble)
    {
        try
        {
            Tools_Ensemble.setHeaderValue(ensemble, STRINGS[34], STRINGS[45], 0, fileSequence, 0);
            Tools_Ensemble.setHeaderLong(ensemble, STRINGS[34], STRINGS[8], 0, traceNumber, 1L);

            geometryProcessor.appendEnsemble(ensemble);
            binEnsemble(ensemble);

            if (traceTable == null)
            {
                traceTable = new TraceTable_Huge(traceTablePath, STRINGS[34], ensemble, 8);
            }

            int appendedTraces = traceTable.appendEnsemble(ensemble);

            appendedTraceCount += appendedTraces;
        }
        catch (Exception loadException)
        {
            ExceptionMonitor.add (loadException);
        }

    }

    protected void processSegyFile(Segy segyFile, IProgressMonitor monitor)
    {
        try
        {
           if (initialized == true)
               return;

            String unixPath = Tools_FileSystem.convertToUnixFileName(segyFile.fileName());
            File file = new File(unixPath);

            fileSequence++;

            int fileRow = fileTable.row_increment();

            fileTable.putInt(fileRow,seqColumn,fileSequence); // fileIndex
            fileTable.putString(fileRow, nameColumn, file.getName()); // fileName
            fileTable.putString(fileRow, parentColumn, file.getParent()); // full directory

            Ensemble ensemble = new Ensemble();

            int tracesPerRead = 2000;
            long[] traceNumbers = new long[tracesPerRead];
            long firstTrace = 0;

            segyFile.setSegyDictionary(segyDictionary);

            while ((firstTrace < segyFile.traceCount()) && (initialized == false))
            {
                for (int traceNumberIdx = 0; traceNumberIdx < tracesPerRead; traceNumberIdx++)
                {
                    traceNumbers[traceNumberIdx] = firstTrace + traceNumberIdx;
                }

                ensemble.clearTraces(false);
                segyFile.populateEnsemble(ensemble, traceNumbers, tracesPerRead, true, true); // populate headers, populate data
                if (ensemble.traceCount() > 1)
                    appendEnsemble(firstTrace, ensemble);

                tracesProcessed += ensemble.traceCount();
                String progressMessage = String.format(STRINGS[40], tracesProcessed, traceHeaderTable.row_count());
                monitor.setMessage_Level1(progressMessage);

                monitor.setPercentDone((100.0 * tracesProcessed) / totalTraceCount);

                firstTrace += tracesPerRead;
            }

            System.gc();

        }
        catch (Exception loadException)
        {
            ExceptionMonitor.add (loadException);
        }
    }

}
