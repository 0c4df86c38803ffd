/*
 * Performs an external sort of every trace in the current model by one or two integer header
 * values, then writes a sorted trace file and an index of key groups. execute drives the whole job
 * in a fixed order. It sizes each record from the largest trace length and fills an in-memory pool
 * of SortRecords in blocks of 1000 traces. Each time the pool is full it becomes a sorted run file
 * on disk. The runs are then k-way merged, directly or through an intermediate pass, using pooled
 * RunReaders and one shared output buffer. Finally writeIndex scans the merged file and records
 * where each key pair starts and how many traces it has.
 */
package com.BrasaLin.Action.Sort;

import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Data.Sort.SortRecord;
import com.BrasaLin.Data.Sort.TraceIndexEntry;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds its state in fields so that the stages run by execute can share sizes, buffers and paths.
 * Each stage needs the fields set by the stages before it: recordBytes, the buffers, runs and the
 * paths.
 */
public class ExternalTraceSort extends BaseAction
{

    /**
     * Selects the key mode: 1 sorts by headerName only and 2 sorts by headerName and then
     * secondHeaderName; the constructor sets it.
     */
    public int mode = 2;
    public String headerName = null, secondHeaderName = null;

    protected String workDir = "", outputPath = "", indexPath = "", tempDir = "";
    /**
     * recordBytes is the size of one serialized trace and bufferBytes is the run buffer size,
     * rounded down to whole records. maxSamples is the largest samples-per-trace over all trace
     * files.
     */
    protected int maxSamples = 0, recordBytes = 0, bufferBytes;
    /**
     * One reusable SortRecord per record slot in bufferBytes, so a full pool always fits in
     * inputBuffer when it is serialized.
     */
    protected ArrayList<SortRecord> sampleBuffers = new ArrayList<SortRecord>();
    /**
     * Shared by TraceRun, which serializes sorted runs into it, and by writeIndex, which reads the
     * merged file through it.
     */
    protected ByteBuffer inputBuffer; //size = bufferBytes

    /**
     * rowCount is the model's trace count; totalRecords is the progress denominator, and
     * recordsWritten accumulates across every mergeRuns call of one job.
     */
    protected long rowCount, totalRecords, recordsWritten = 0;

    protected int outputBufferBytes, outputBufferRecords;
    protected MergeBuffer outputBuffer = new MergeBuffer();

    protected int runBufferBytes, runBufferRecords;

    /**
     * A pool of readers that is reused across merge calls; getRunReader grows it on demand, and
     * each reader keeps its own runBufferBytes buffer.
     */
    protected ArrayList<RunReader> readers = new ArrayList<>();
    protected ArrayList<TraceRun> runs;

    /**
     * Exceptions here are logged and not rethrown, so the object is still built even if a setting
     * fails.
     */
    public ExternalTraceSort(String headerName, String secondHeaderName)
    {
        super();
        runs = new ArrayList<>();

        try
        {
            this.headerName = headerName;
            // A null second header switches to single-key mode; the secondary key is then written
            // as 0 for every trace.
            if (secondHeaderName == null)
            {
                mode = 1;
                this.secondHeaderName = null;
            } else
            {
                mode = 2;
                this.secondHeaderName = secondHeaderName;
            }

            longRunning = true;
            actionName = strings[2];
            modifiesData = false;
            memoryMB = 1024;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    //////////////////////////////////////////////////////////////
    public void determineSamplesPerTrace(IProgressMonitor monitor) throws Exception
    {
        //////////////////////////////////////////////////////////////
        try
        {
            RefractionModel m = RefractionModel.instance();
            ArrayList<RefractionModel.TraceFileInfo> traceFiles = m.traceFiles();

            // maxSamples stays 0 when there are no trace files, and execute then stops with an
            // error.
            int samplesPerTrace;
            maxSamples = 0;
            for (RefractionModel.TraceFileInfo f : traceFiles)
            {
                samplesPerTrace = f.data.samplesPerTrace();
                maxSamples = Math.max(samplesPerTrace, maxSamples);
            }
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Walks the trace table in blocks of 1000 traces and copies each trace's keys, its number and
     * its data into the next free SortRecord. When the pool fills, a TraceRun sorts and writes it
     * as a numbered run file, and the pool is then refilled from slot 0. Leftover records become
     * one last, shorter run. Example: with 98,684 slots and 250,000 traces there are runs of
     * 98,684, 98,684 and 52,632 records.
     */
    public void createSortedRuns(IProgressMonitor monitor) throws Exception
    {
        ////////////////////////////////////////////////////
        try
        {
            int blockSize = 1000, bufferPosition = 0, traceIndex, runNumber = 1;
            long traceNumber, bigBlock = 0, tracesRecorded = 0;
            Ensemble ensemble;
            RefractionModel m = RefractionModel.instance();
            ITraceTable traces = m.getTraceData().traceTable();

            rowCount = traces.rowCount();

            ensemble = new Ensemble();
            int primaryKey, secondaryKey;
            EnsembleTrace trace;

            // -9999 makes the test below fall back to a secondary key of 0 in mode 1, where no
            // second header entry is looked up.
            int headerEntry1, headerEntry2 = -9999;

            monitor.setMessage_Level1(strings[13]);

            // bigBlock is the first row of the current block; a cancel stops reading at a block
            // boundary, so the runs made so far cover only part of the table.
            while (!cancelled && bigBlock < traces.rowCount())
            {
                monitor.setPercentDone(100.0 * bigBlock / traces.rowCount());
                ensemble.clearTraces(false);
                System.gc();
                System.gc();
                m.readEnsemble(ensemble, bigBlock, blockSize, true);

                // The header entry indexes are looked up again for every block from that block's
                // ensemble dictionary.
                headerEntry1 = ensemble.dictionary().getEntryIndex(strings[8], headerName);

                if (mode == 2)
                {
                    headerEntry2 = ensemble.dictionary().getEntryIndex(strings[10], secondHeaderName);
                }

                for (traceIndex = 0; traceIndex < ensemble.traceCount(); traceIndex++)
                {
                    trace = ensemble.trace(traceIndex);
                    // The row number is the block start plus the position in the block, e.g. block
                    // 3000 and trace 17 give row 3017.
                    traceNumber = bigBlock + traceIndex;
                    primaryKey = trace.header().getInt(headerEntry1);
                    if (headerEntry2 >= 0)
                    {
                        secondaryKey = trace.header().getInt(headerEntry2);
                    } else
                    {
                        secondaryKey = 0;
                    }

                    SortRecord s = sampleBuffers.get(bufferPosition);
                    s.set(primaryKey, secondaryKey, traceNumber, trace.data());

                    bufferPosition++;
                    // Once every slot is used, the TraceRun constructor sorts and writes the whole
                    // pool at once, and the slots can be overwritten from 0.
                    if (bufferPosition >= sampleBuffers.size())
                    {
                        tracesRecorded += bufferPosition;
                        TraceRun run = new TraceRun(strings[9], runNumber, bufferPosition);
                        runs.add(run);
                        bufferPosition = 0;
                        runNumber++;
                    }
                }
                // Advances by the fixed block size, not by the number of traces the ensemble
                // returned.
                bigBlock += blockSize;
            }

            //last run
            if (bufferPosition > 0)
            {
                // Writes the partial pool left after the last full run; if the count divided
                // evenly, this step does not run.
                tracesRecorded += bufferPosition;
                TraceRun run = new TraceRun(strings[0], runNumber, bufferPosition);
                runs.add(run);
                bufferPosition = 0;
                runNumber++;
            }

            System.out.println(strings[20] + tracesRecorded);
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    //merges the given sorted runs into the file at outputBuffer.filePath
    public void mergeRuns(ArrayList<RunReader> readers, IProgressMonitor monitor) throws Exception
    {
        ////////////////////////////////////////////////////////////////////////////////////
        try
        {
            // Opens every run, selects the record with the smallest primary key and then the
            // smallest secondary key among the buffered heads, and copies its bytes to the output
            // buffer. The buffer is flushed to outputBuffer.filePath when full and once more at
            // the end. Readers are removed from the caller's list as they run dry, so a normal
            // return leaves that list empty. A final count check confirms that every input record
            // was written.
            int outputKey1 = 0, outputKey2 = 0;

            //keep track of the run with the smallest primary and secondary keys(ish)
            int leastKey1, leastKey2;

            RunReader reader;

            int readIndex, writeIndex, leastIndex, byteOffset, recordsCommitted = 0, targetRecords = 0;

            for (RunReader r : readers)
            {
                r.file = new RandomAccessFile(r.filePath, strings[17]);
                // The record count comes from the file length and drops any trailing partial
                // record; e.g. 6,080 bytes at 3,040 per record gives 2.
                r.recordCount = (int) (r.file.length() / recordBytes);
                r.file.close();
                r.recordsRead = 0;
                r.refill();
                targetRecords += r.recordCount;
            }

            // The output file is reopened for each call, so each call writes a whole new file at
            // filePath.
            outputBuffer.position = 0;
            outputBuffer.file = new RandomAccessFile(outputBuffer.filePath, strings[11]);

            //drop the runs that have nothing to read
            for (int rowIndex = readers.size() - 1; rowIndex >= 0; rowIndex--)
            {
                // Walking backwards lets remove(index) run without skipping the next element.
                reader = readers.get(rowIndex);
                if (reader.recordsInBuffer < 1)
                {
                    readers.remove(rowIndex);
                }
            }

            while (readers.size() > 0)
            {
                //keep track of the run with the smallest primary and secondary keys(ish)
                leastKey1 = Integer.MAX_VALUE;
                // Starting both at Integer.MAX_VALUE lets the first buffered head always win the
                // comparison below.
                leastKey2 = Integer.MAX_VALUE;

                //keep the index of the run with the smallest keys
                leastIndex = -9999;

                //decide which run has the next lowest key values
                for (int readerIndex = readers.size() - 1; readerIndex >= 0; readerIndex--)
                {
                    reader = readers.get(readerIndex);

                    if (reader.recordsInBuffer > 0 && reader.bufferPosition < reader.recordsInBuffer)
                    {
                        readIndex = reader.bufferPosition * recordBytes;

                        outputKey1 = reader.buffer.getInt(readIndex + 0);
                        outputKey2 = reader.buffer.getInt(readIndex + 4);

                        // Keys are read as ints at byte offsets 0 and 4 of each record. On a full
                        // tie the first reader checked, which has the higher list index, keeps the
                        // spot, because only a strictly smaller key replaces it.
                        if (outputKey1 < leastKey1)
                        {
                            leastKey1 = outputKey1;
                            leastKey2 = outputKey2;
                            leastIndex = readerIndex;
                        } else if (outputKey1 == leastKey1 && outputKey2 < leastKey2)
                        {
                            leastKey2 = outputKey2;
                            leastIndex = readerIndex;
                        }
                    }
                }

                // A negative index means no reader had a buffered record to offer, which this
                // method treats as an error.
                if (leastIndex < 0)
                {
                    throw new Exception(strings[22]);
                }

                // Copies one whole record byte for byte from the reader's backing array into the
                // output array at the next output slot.
                reader = readers.get(leastIndex);
                readIndex = reader.bufferPosition * recordBytes;
                writeIndex = outputBuffer.position * recordBytes;
                byte[] readArray = reader.buffer.array();
                byte[] writeArray = outputBuffer.buffer.array();
                for (byteOffset = 0; byteOffset < recordBytes; byteOffset++)
                {
                    writeArray[writeIndex + byteOffset] = readArray[readIndex + byteOffset];
                }

                //mark that we wrote this record
                outputBuffer.position++;
                if (outputBuffer.position >= outputBufferRecords)
                {
                    // A cancel is only checked here, when the buffer is full; the method returns
                    // before the full buffer is written.
                    if (cancelled)
                    {
                        return;
                    }

                    // A full buffer is exactly outputBufferBytes, because that size was rounded
                    // down to whole records.
                    recordsCommitted += outputBuffer.position;
                    outputBuffer.file.write(outputBuffer.buffer.array(), 0, outputBufferBytes);
                    recordsWritten += outputBuffer.position;
                    monitor.setPercentDone(100.0 * recordsWritten / totalRecords);
                    outputBuffer.position = 0;
                }

                //mark that we read this record
                reader.bufferPosition++;

                //if this run needs a refill and is not empty, do so
                //if it is empty, remove it from the array of readers
                for (int readerIndex = readers.size() - 1; readerIndex >= 0; readerIndex--)
                {
                    // Any reader whose buffer is used up loads its next chunk; if refill finds
                    // nothing left, or fails and sets recordsInBuffer to 0, the reader leaves the
                    // merge.
                    reader = readers.get(readerIndex);
                    if (reader.bufferPosition >= reader.recordsInBuffer)
                    {
                        reader.refill();
                        if (reader.recordsInBuffer < 1)
                        {
                            readers.remove(readerIndex);
                        }
                    }
                }
            } //while have file readers

            //tell the system that the records are out
            if (outputBuffer.position > 0)
            {
                // The final partial buffer writes only position * recordBytes bytes; e.g. 5
                // records of 3,040 bytes write 15,200.
                recordsCommitted += outputBuffer.position;
                outputBuffer.file.write(outputBuffer.buffer.array(), 0, outputBuffer.position * recordBytes);
                recordsWritten += outputBuffer.position;
                monitor.setPercentDone(100.0 * recordsWritten / totalRecords);
                outputBuffer.position = 0;
            }
            outputBuffer.file.close();

            // recordsCommitted counts both full and partial flushes and must equal the sum of the
            // record counts found at open time.
            if (recordsCommitted != targetRecords)
            {
                throw new Exception(strings[23]);
            }

        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Returns the pooled reader at the given index and first appends new readers, each with a
     * runBufferBytes buffer, until the index exists. Callers must give each reader in one merge
     * its own index, because two list entries with the same index would share one buffer and one
     * position.
     */
    protected RunReader getRunReader(int index) throws Exception
    {
        ////////////////////////////////////////////////////////////
        try
        {
            RunReader result;
            while (true)
            {
                if (index < readers.size())
                {
                    result = readers.get(index);
                    break;
                } else
                {
                    result = new RunReader();
                    result.buffer = ByteBuffer.allocate(runBufferBytes);
                    readers.add(result);
                }
            }

            return result;
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    //merges all runs into the output file in a single pass
    public void mergeAllRuns(IProgressMonitor monitor) throws Exception
    {
        //////////////////////////////////////////////////////
        try
        {
            // Each record is written once here, so the progress denominator is the row count.
            totalRecords = rowCount;
            ArrayList<RunReader> readers = new ArrayList<RunReader>();
            RunReader r;

            for (int runIndex = 0; runIndex < runs.size(); runIndex++)
            {
                r = getRunReader(runIndex);
                r.filePath = runs.get(runIndex).filePath;
                readers.add(r);
            }

            outputBuffer.filePath = outputPath;
            mergeRuns(readers, monitor);
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    //merges groups of about sqrt(number of runs) runs into pass files,
    //then merges the pass files into the output file
    public void mergeInPasses(IProgressMonitor monitor) throws Exception
    {
        ///////////////////////////////////////////////////////////
        try
        {
            // Each record is written twice, once into a pass file and once into the output, so
            // progress is measured against twice the row count.
            totalRecords = 2 * rowCount;

            // The group size is the integer square root of the run count; e.g. 20 runs give groups
            // of 4 and 5 pass files, and 13 runs give 3, 3, 3, 3 and 1, which is also 5 files.
            int mergeIndex, runIndex, numberToMerge = (int) Math.sqrt(runs.size());
            ArrayList<RunReader> currentPassReaders = new ArrayList<RunReader>();
            ArrayList<String> nextPassFileNames = new ArrayList<String>();

            RunReader r;
            // runIndex advances by the size of the group actually taken, so the last group may be
            // smaller.
            for (runIndex = 0; runIndex < runs.size();)
            {
                currentPassReaders.clear();
                for (mergeIndex = 0; mergeIndex < numberToMerge; mergeIndex++)
                {
                    if (runIndex + mergeIndex < runs.size())
                    {
                        // Readers are indexed by their position within the group, so the same few
                        // pooled buffers are reused for every group.
                        r = getRunReader(mergeIndex);
                        r.filePath = runs.get(runIndex + mergeIndex).filePath;
                        currentPassReaders.add(r);
                    }
                }

                // Each pass file is named after the index of its first run, which keeps the names
                // distinct.
                outputBuffer.filePath = tempDir + strings[19] + Integer.toString(runIndex);
                nextPassFileNames.add(outputBuffer.filePath);
                runIndex += currentPassReaders.size();
                mergeRuns(currentPassReaders, monitor);
            }

            // mergeRuns empties currentPassReaders, so this list now holds only the readers for
            // the pass files.
            for (int fileIndex = 0; fileIndex < nextPassFileNames.size(); fileIndex++)
            {
                r = getRunReader(fileIndex);
                r.filePath = nextPassFileNames.get(fileIndex);
                currentPassReaders.add(r);
            }

            outputBuffer.filePath = outputPath;
            mergeRuns(currentPassReaders, monitor);
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    //////////////////////////////////////////////////////////////////////
    public void writeIndex(IProgressMonitor monitor) throws Exception
    {
        /////////////////////////////////////////////////////////////
        try
        {
            //grab the trace and row count from the sorted file
            int primaryKey, secondaryKey;
            // Reads the merged file in whole-record chunks and groups consecutive records that
            // share a primary and secondary key into entries holding the first row and the trace
            // count. A key pair that shows up again after a different pair throws. Example: sorted
            // keys (5,1), (5,1), (5,2), (7,0) give (5,1) from row 0 with count 2, (5,2) from row 2
            // with count 1, and (7,0) from row 3 with count 1.
            int indexInBuffer;
            long bytesTotal;
            boolean isFirst = true;
            int startRow = 0;
            TraceIndexEntry currentEntry = null;
            RefractionModel.instance();

            RandomAccessFile input = new RandomAccessFile(outputPath, strings[11]);
            bytesTotal = input.length();
            // This local value shadows the field and counts the records actually present in the
            // sorted file.
            long totalRecords = bytesTotal / recordBytes;

            // A count that does not match is only printed; indexing goes on with the records the
            // file holds.
            if (rowCount != totalRecords)
            {
                System.out.println(strings[21]);
            }

            int recordsPerBuffer = bufferBytes / recordBytes;
            int wholeRecordBytes = recordsPerBuffer * recordBytes;
            int recordsReadBuffered;

            long newLimit;

            HashMap_Integers<TraceIndexEntry> traceKeys = new HashMap_Integers<TraceIndexEntry>();

            while (!cancelled && startRow < totalRecords)
            {
                newLimit = totalRecords - startRow;
                newLimit = Math.min(newLimit, recordsPerBuffer);

                // Guards the cast to int below.
                if (newLimit >= Integer.MAX_VALUE)
                {
                    throw new Exception(strings[15]);
                }

                recordsReadBuffered = (int) newLimit;

                input.read(inputBuffer.array(), 0, recordsReadBuffered * recordBytes);

                for (int row = 0; row < recordsReadBuffered; row++)
                {
                    indexInBuffer = row * recordBytes;
                    primaryKey = inputBuffer.getInt(indexInBuffer + 0);
                    secondaryKey = inputBuffer.getInt(indexInBuffer + 4);

                    // The first record opens the first entry; after that, a new entry starts only
                    // when the key pair changes.
                    if (isFirst)
                    {
                        isFirst = false;
                        currentEntry = new TraceIndexEntry(primaryKey, secondaryKey);
                        currentEntry.traceCount = 1;
                        currentEntry.firstRow = row + startRow;
                        traceKeys.put(currentEntry, primaryKey, secondaryKey);
                    } else if (primaryKey != currentEntry.primaryKey || secondaryKey != currentEntry.secondaryKey)
                    {
                        // In sorted data each key pair forms one block, so finding a pair already
                        // in the map means its records are not contiguous.
                        if (!traceKeys.containsKey(primaryKey, secondaryKey))
                        {
                            currentEntry = new TraceIndexEntry(primaryKey, secondaryKey);
                            currentEntry.traceCount = 1;
                            currentEntry.firstRow = row + startRow;
                            traceKeys.put(currentEntry, primaryKey, secondaryKey);
                        } else
                        {
                            throw new Exception(strings[18]);
                        }
                    } else
                    {
                        currentEntry.traceCount++;
                    }
                } //per record in buffer

                startRow += recordsReadBuffered;
                monitor.setPercentDone(100.0 * startRow / totalRecords);
            }

            input.close();

            ArrayList<TraceIndexEntry> traceCounts = traceKeys.getValues();

            RandomAccessFile output = new RandomAccessFile(indexPath, strings[11]);
            // Index header layout: a format value of 1000, maxSamples, recordBytes and the entry
            // count, followed by each entry's own serialized form.
            int storageVersion = 1000;
            output.writeInt(storageVersion);
            if (storageVersion == 1000)
            {
                output.writeInt(maxSamples);
                output.writeInt(recordBytes);
                output.writeInt(traceCounts.size());

                for (TraceIndexEntry t : traceCounts)
                {
                    t.write(output);
                }
            }
            output.close();
        } catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            throw ex;
        }
    }

    /**
     * Runs the stages in order: paths, sizing, runs, buffer setup, merge, index and cleanup. A
     * stage is skipped once the job is cancelled. Any exception is logged and makes the method
     * return false.
     */
    @Override
    public boolean execute(IProgressMonitor monitor)
    {
        ///////////////////////////////
        try
        {
            RefractionModel m = RefractionModel.instance();

            String dirString = "";
            // The work directory name depends on the mode and the header names, so each key choice
            // gets its own directory under the project.
            if (mode == 1)
            {
                dirString = strings[3] + headerName;
            } else
            {
                dirString = strings[6] + headerName + secondHeaderName;
            }

            workDir = Tools_FileSystem.confirmSubDirectoryExists(m.projectPath(), dirString);
            tempDir = Tools_FileSystem.confirmSubDirectoryExists(workDir, strings[1]);
            outputPath = workDir + strings[16];
            indexPath = workDir + strings[5];

            determineSamplesPerTrace(monitor);
            // With no samples to hold, no record size can be computed, so the action stops here
            // with an error.
            if (maxSamples < 1)
            {
                errorMessage = strings[14];
                hasError = true;
                return false;
            }

            monitor.setMessage_Level1(strings[4]);

            //record size: 40 header bytes plus two bytes per sample
            recordBytes = 40 + 2 * maxSamples;

            //use a 300 MB buffer
            bufferBytes = 300000000;
            //round down buffer bytes to whole records only
            int recordsPerBuffer = bufferBytes / recordBytes;
            // Example: 1,500 samples give 3,040-byte records, so 300,000,000 bytes hold 98,684
            // records in 299,999,360 bytes.
            bufferBytes = recordsPerBuffer * recordBytes;
            inputBuffer = ByteBuffer.allocate(bufferBytes);

            // One SortRecord per buffered record keeps a full run exactly the size of inputBuffer.
            for (int bufferPosition = 0; bufferPosition < recordsPerBuffer; bufferPosition++)
            {
                sampleBuffers.add(new SortRecord(maxSamples));
            }

            if (!cancelled)
            {
                createSortedRuns(monitor);
            }

            //use a 100 MB buffer for each input
            runBufferBytes = 100000000;
            runBufferRecords = runBufferBytes / recordBytes;
            // These sizes must be set before any RunReader is created or refilled; with 3,040-byte
            // records they give 32,894 records, or 99,997,760 bytes.
            runBufferBytes = runBufferRecords * recordBytes;

            //use a 400 MB buffer for the output
            outputBufferBytes = 400000000;
            outputBufferRecords = outputBufferBytes / recordBytes;
            outputBufferBytes = outputBufferRecords * recordBytes;

            // With 3,040-byte records this holds 131,578 records, or 399,997,120 bytes.
            outputBuffer.buffer = ByteBuffer.allocate(outputBufferBytes);

            monitor.setMessage_Level1(strings[7]);

            // With no runs at all, no output file is made here.
            if (runs.size() > 1)
            {
                //with up to a dozen runs merge them all in one pass,
                //otherwise merge in passes
                if (runs.size() <= 12)
                {
                    if (!cancelled)
                    {
                        mergeAllRuns(monitor);
                    }
                } else
                {
                    if (!cancelled)
                    {
                        mergeInPasses(monitor);
                    }
                }
            } else if (runs.size() == 1) //only one run
            {
                // A single run is already sorted, so copying it produces the output.
                String onlyRun = runs.get(0).filePath;
                Tools_FileSystem.copyFile(onlyRun, outputPath);
            }

            monitor.setMessage_Level1(strings[12]);
            if (!cancelled)
            {
                writeIndex(monitor);
            }

            // A cancelled job removes the whole work directory, including any partial output and
            // index.
            if (cancelled)
            {
                Tools_FileSystem.deletePathIfExists(workDir);
            }

            // The temporary run and pass files are always removed once the job gets this far.
            Tools_FileSystem.deletePathIfExists(tempDir);

            return true;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * position counts the records held in buffer, not bytes; filePath must be set before each
     * mergeRuns call.
     */
    protected class MergeBuffer
    {
        public String filePath;
        public RandomAccessFile file;
        public int count;
        public ByteBuffer buffer;
        public int position;
    }

    /**
     * Streams one run file in chunks of at most runBufferRecords records. bufferPosition is the
     * next record to hand out, and recordsRead is how far into the file the reads have gone.
     */
    protected class RunReader
    {

        /**
         * Built once when the class loads: each character is XORed with 124 ^ mask, the mask
         * cycling through seven values by position. The result is the mode refill uses to open run
         * files.
         */
        private static final String fileMode;

        //decoded at class load
        static
        {
            char[] chars = "".toCharArray();
            for (int charIndex = 0; charIndex < chars.length; charIndex++)
            {
                int mask;
                switch (charIndex % 7)
                {
                    case 0:
                        mask = 106;
                        break;
                    case 1:
                        mask = 68;
                        break;
                    case 2:
                        mask = 71;
                        break;
                    case 3:
                        mask = 47;
                        break;
                    case 4:
                        mask = 124;
                        break;
                    case 5:
                        mask = 118;
                        break;
                    default:
                        mask = 124;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (124 ^ mask));
            }
            fileMode = new String(chars).intern();
        }

        public String filePath;
        public RandomAccessFile file;
        public int recordCount;
        public ByteBuffer buffer;
        public int recordsInBuffer, bufferPosition, recordsRead;

        /**
         * Loads the next chunk after recordsRead and resets bufferPosition. When nothing remains,
         * recordsInBuffer becomes 0 or less and the file is not opened.
         */
        public void refill()
        {
            try
            {
                bufferPosition = 0;
                // Example: 100,000 records with 98,683 read and a 32,894-record cap load the
                // remaining 1,317.
                recordsInBuffer = recordCount - recordsRead;
                recordsInBuffer = Math.min(recordsInBuffer, runBufferRecords);
                if (recordsInBuffer < 1)
                {
                    return;
                }

                // The file is opened and closed on every refill, so no handle stays open between
                // chunks.
                file = new RandomAccessFile(filePath, fileMode);
                file.seek((long) recordsRead * recordBytes);
                file.read(buffer.array(), 0, recordsInBuffer * recordBytes);
                file.close();

                recordsRead += recordsInBuffer;
            } catch (Exception ex)
            {
                // On failure the reader reports an empty buffer, so mergeRuns drops it and the
                // final count check then fails.
                ExceptionMonitor.add(ex);
                recordsInBuffer = 0;
            }
        }
    }

    /**
     * Built while the record pool is full: it sorts and writes the first traceCount pooled records
     * to a run file named from tempDir, the prefix and the run number. Exceptions are logged here
     * and not rethrown.
     */
    protected class TraceRun
    {

        /**
         * Built when the class loads in the same way as the RunReader mode, but with key 76 and
         * its own masks; used to open the run file for writing.
         */
        private static final String fileMode;

        //decoded at class load
        static
        {
            char[] chars = "".toCharArray();
            for (int charIndex = 0; charIndex < chars.length; charIndex++)
            {
                int mask;
                switch (charIndex % 7)
                {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 84;
                        break;
                    case 2:
                        mask = 100;
                        break;
                    case 3:
                        mask = 82;
                        break;
                    case 4:
                        mask = 112;
                        break;
                    case 5:
                        mask = 122;
                        break;
                    default:
                        mask = 60;
                        break;
                }
                chars[charIndex] = (char) (chars[charIndex] ^ (76 ^ mask));
            }
            fileMode = new String(chars).intern();
        }

        public String filePath;
        public int traceCount;

        public TraceRun(String pathPrefix, int runNumber, int traceCount)
        {
            super();

            try
            {
                this.traceCount = traceCount;
                ArrayList<SortRecord> selectedSamples = new ArrayList<SortRecord>();
                for (int traceIndex = 0; traceIndex < this.traceCount; traceIndex++)
                {
                    selectedSamples.add(sampleBuffers.get(traceIndex));
                }

                // The order comes from SortRecord.KeyComparator; mergeRuns and writeIndex expect
                // each run to ascend by primary key and then by secondary key.
                Collections.sort(selectedSamples, new SortRecord.KeyComparator());

                for (int traceIndex = 0; traceIndex < this.traceCount; traceIndex++)
                {
                    // Records are packed back to back at traceIndex * recordBytes; this fits
                    // because traceCount never exceeds the pool size, which matches inputBuffer.
                    selectedSamples.get(traceIndex).write(inputBuffer, traceIndex * recordBytes);
                }

                filePath = tempDir + pathPrefix + Integer.toString(runNumber);
                RandomAccessFile file = new RandomAccessFile(filePath, fileMode);
                file.write(inputBuffer.array(), 0, recordBytes * this.traceCount);
                file.close();
            } catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
        }
    }

    /**
     * A static flag that the class's static initializer sets to true.
     */
    private static boolean singleThreaded;

    public static void setSingleThreaded(boolean singleThreaded)
    {
        ExternalTraceSort.singleThreaded = singleThreaded;
    }

    public static boolean isSingleThreaded()
    {
        return singleThreaded;
    }

    public static boolean isParallel()
    {
        return !isSingleThreaded();
    }

    /**
     * A table of 24 strings filled when the class loads and used for messages, file name parts and
     * file modes.
     */
    private static final String[] strings;

    //string table, decoded at class load
    static
    {
        String[] decodedStrings = new String[24];
        java.util.Arrays.fill(decodedStrings, "");
        int decodedIndex = 0;
        setSingleThreaded(true);

        String encodedString = "";
        int encodedStringLength = encodedString.length();
        // The first chunk has a fixed length of 7; each later chunk's length is the character
        // right after the previous chunk.
        char chunkLength = (char) 7;
        int position = -1;
        int key = 126;
        boolean secondPart = false;

        while (true)
        {
            position++;
            // position++ steps past that length character, and substring bounds are clamped to the
            // text length.
            char[] chunk = encodedString.substring(Math.min(position, encodedString.length()), Math.min(position + chunkLength, encodedString.length())).toCharArray();
            for (int charIndex = 0; charIndex < chunk.length; charIndex++)
            {
                int mask;
                switch (charIndex % 7)
                {
                    case 0:
                        mask = 92;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 99;
                        break;
                    case 5:
                        mask = 65;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                // Each character is XORed with key ^ mask, with the mask chosen by the character's
                // position within the chunk, modulo seven.
                chunk[charIndex] = (char) (chunk[charIndex] ^ (key ^ mask));
            }
            decodedStrings[decodedIndex++] = new String(chunk).intern();

            // After the chunk, position points at the next length character if there is one;
            // otherwise this part is finished.
            position += chunkLength;
            if (position < encodedStringLength)
            {
                chunkLength = encodedString.charAt(position);
                continue;
            }

            // Once the first part ends, the second part is processed with a start length of 12 and
            // key 47, and after the second part the loop stops.
            if (secondPart)
            {
                break;
            }

            //switch to the second encoded part
            secondPart = true;
            encodedString = "";
            encodedStringLength = encodedString.length();
            chunkLength = (char) 12;
            position = -1;
            key = 47;
        }
        strings = decodedStrings;
    }
}
