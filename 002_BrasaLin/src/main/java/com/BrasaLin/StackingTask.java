/*
 * Builds a filtered stack of seismic traces on an inline/crossline grid and writes it to a project
 * output directory. execute sizes the sample axis, prepares the filter and per-cell buffers from
 * the grid extents, optionally loads shift tables, then reads the input trace table in batches and
 * passes each ensemble to stackTraces. stackTraces runs the worker sequence and table shifts,
 * keeps traces inside the offset range, filters them, and adds each result into every cell of a
 * square window around the trace's grid location. The stack arrays are shared state filled across
 * all batches, so they must be sized before stacking and written only after the last batch;
 * writeOutputFiles then scales and writes them, and execute saves the grids and parameters.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import com.BrasaLin.Refraction.RefractionModel;

public class StackingTask
    extends AbstractWorkerTask
{
    /**
     * Cells stacked on each side of a trace's own cell; 1 gives a 3 by 3 window, clipped at the
     * grid edges.
     */
    public int halfWindow = 1;
    /**
     * Sample spacing of the stacked output, in the same units as minCoord and maxCoord.
     */
    public float binSize = 4.0f;
    public float minCoord = 0.0f;
    public float maxCoord = 1000.0f;
    /**
     * Derived in execute from the coordinate range and binSize; any value set here is overwritten.
     */
    public int sampleCount = 0;
    public double nominalVelocity = 12_000.0;
    public double smoothingFactor = 33.0;
    /**
     * Traces whose offset header lies outside [minOffset, maxOffset] are skipped; both bounds are
     * inclusive.
     */
    public double minOffset = 1_200.0;
    public double maxOffset = 7_000.0;

    /**
     * Floats written per cell to the header file: stacked amplitude, scale factor, then -9999
     * padding for the rest.
     */
    public int headerFloatCount = 5;

    public EnsembleWorker_Sequence worker = null;

    public TraceFilter filter = new TraceFilter();

    /**
     * Holds the grid geometry; stackTraces reuses it to map world coordinates to Inline and
     * Crossline, and execute sizes the buffers from its extents.
     */
    public DrawableItem grid = null;
    public DrawableItem outputGrid = null;

    /**
     * The min and max indices are inclusive, so count is max minus min plus one; array indices are
     * grid indices minus the min.
     */
    public int inlineMinIndex = 0;
    public int inlineMaxIndex = 0;
    public int inlineCount = 0;

    public int crosslineMinIndex = 0;
    public int crosslineMaxIndex = 0;
    public int crosslineCount = 0;

    /**
     * Indexed [inline][crossline][sample]; summed filtered samples, accumulated over every batch.
     */
    public float[][][] stackSamples = null;
    /**
     * Per cell, the sum of meanAbsolute over every filtered trace spread into that cell.
     */
    public float[][] stackAmplitude = null;
    /**
     * Filled by writeOutputFiles with the factor used to turn each cell's samples into shorts.
     */
    public float[][] scaleFactors = null;

    /**
     * When false, loadTables and applyStaticShifts return at once and no shift is applied.
     */
    public boolean useTables = false;
    public String databaseName;


    public String keyColumnName;
    public Table_Abstract keyTable = null;
    /**
     * Maps a header value to a row of keyTable; offsetIndexMap does the same for offsetTable.
     */
    public HashMap_Integer keyIndexMap = null;
    public int keyColumnIndex = 0;


    public Table_Abstract offsetTable = null;
    public HashMap_Integer offsetIndexMap = null;
    public int offsetColumnIndex = 0;

    public ParameterTree parameters3 = new ParameterTree();
    public String parametersPath = null;

    public String outputSubDir;
    public String outputDirectory = null;

    private static final String[] TEXT;

    /**
     * Builds the string table once at class load; entries are used by index as names, query
     * formats, file names and a file mode.
     */
    static
    {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", "",
            ""
        };

        TEXT = new String[encoded.length];
        for (int i = 0; i < encoded.length; ++i)
        {
            TEXT[i] = decode(encoded[i]);
        }
    }

    // Reverses the XOR masking applied to the string table.
    private static String decode(
        String value)
    {
        // XOR is its own inverse, so applying the same position-cycled masks again restores the
        // input; the period of the cycle is five characters.
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; ++i)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 18;
                    break;
                case 1:
                    mask = 21;
                    break;
                case 2:
                    mask = 19;
                    break;
                case 3:
                    mask = 21;
                    break;
                default:
                    mask = 64;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        // Interning returns the pooled instance, so equal entries share one String.
        return new String(chars).intern();
    }


    public StackingTask()
    {
        try
        {
            // Sets inherited task flags; the name comes from the string table.
            requiresInput = true;
            taskName = TEXT[18];
            writesOutput = false;
            batchSize  = 1024;
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void loadTables()
    {
        try
        {
            if (!useTables) return; // ----------------------------------->>>>

            // Must run before applyStaticShifts, which reads the tables, maps and column indices
            // set here.
            DataManager database = Config.open(false, databaseName);

            String text = String.format(
                TEXT[27],
                keyColumnName);
            // Each query string is formatted with keyColumnName, and rows are capped at
            // Pecos.MaxQueryRowCount.
            keyTable = database.query(TEXT[30], text, Pecos.MaxQueryRowCount);
            keyIndexMap = keyTable.createMapID();
            // Both tables read the column named keyColumnName, so that name must exist in each
            // query's result.
            keyColumnIndex = keyTable.column_indexOfColumn(keyColumnName);

            text = String.format(
                TEXT[29],
                keyColumnName);
            offsetTable = database.query(TEXT[28], text, Pecos.MaxQueryRowCount);
            offsetIndexMap = offsetTable.createMapID();
            offsetColumnIndex = offsetTable.column_indexOfColumn(keyColumnName);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    protected void applyStaticShifts(
        Ensemble ensemble)
    {
        try
        {
            if (!useTables) return; // ----------------------------------->>>>

            // Two header entries pick each trace's rows: one in keyTable, one in offsetTable.
            int keyEntryIndex = ensemble.dictionary().getEntryIndex(
                TEXT[21],
                TEXT[26]);

            int offsetEntryIndex = ensemble.dictionary().getEntryIndex(
                TEXT[21],
                TEXT[25]);

            int keyRowIndex;
            int offsetRowIndex;

            float shift;

            EnsembleTrace trace;

            for (int i = 0; i < ensemble.traceCount(); ++i)
            {
                shift = 0.0f;

                trace = ensemble.trace(i);

                keyRowIndex = keyIndexMap.get(trace.header().getInt(keyEntryIndex));
                shift += keyTable.getFloat(
                    keyRowIndex,
                    keyColumnIndex);

                offsetRowIndex = offsetIndexMap.get(trace.header().getInt(offsetEntryIndex));
                shift += offsetTable.getFloat(
                    offsetRowIndex,
                    offsetColumnIndex);

                // Shift is the sum of the two table values, so a trace with 3.0 and -1.5 moves by
                // 1.5; the filter later uses the shifted first sample coordinate.
                trace.data().addShiftToFirstSampleCoord(shift);
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Sum of absolute values over the length; for {1, -3} this is 2. An empty array gives 0/0,
     * which is NaN, and stackTraces skips NaN results.
     */
    public float meanAbsolute(
        float[] values)
    {
        try
        {
            float sum = 0.0f;
            for (int i = 0; i < values.length; ++i)
            {
                sum += Math.abs(values[i]);
            }
            return (sum / values.length);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return 0.0f;
    }

    protected void stackTraces(
        Ensemble ensemble)
    {
        try
        {
            if (ensemble.traceCount_Okay() < 1) return; // ====>

            // Run the worker sequence on the ensemble.

            ensemble = worker.work(ensemble);

            // Group member shift compensation. Does nothing if
            // table queries are disabled.

            applyStaticShifts(ensemble);

            // Get relevant entries from ensemble dictionary.

            int xEntryIndex = ensemble.dictionary().getEntryIndex(
                TEXT[21],
                TEXT[24]);

            int yEntryIndex = ensemble.dictionary().getEntryIndex(
                TEXT[21],
                TEXT[22]);

            int offsetEntryIndex = ensemble.dictionary().getEntryIndex(
                TEXT[21],
                TEXT[23]);

            int cdpEntryIndex = ensemble.dictionary().getEntryIndex(
                TEXT[21],
                TEXT[20]);


            // Begin main processing loop.

            boolean isInMuteRange;

            EnsembleTrace trace;

            // Reallocated only when a trace's length differs, so equal-length traces reuse one
            // buffer.
            float[] raw = new float[10];
            float[] filtered;

            float firstSampleCoord_WithShifts = 0.0f;
            float sampleInterval = 0.0f;

            float amplitudeSumForTrace = 0.0f;
            double offset = 0.0f;

            double xEasting = 0.0;
            double yNorthing = 0.0;

            int inl = 0;
            int xln = 0;

            for (int i = 0; i < ensemble.traceCount(); ++i)
            {
                // Get trace.

                trace = ensemble.trace(i);

                // Test ensemble dictionary trace headers to determine
                // whether to discard this trace.

                isInMuteRange = true;

                // Example with defaults 1200 and 7000: an offset of 900 is muted and 3000 is kept.
                offset = trace.header().getDouble(offsetEntryIndex);

                if (offset >= minOffset)
                {
                    if (offset <= maxOffset)
                    {
                        isInMuteRange = false;
                    }
                }

                // Continue to next trace if outside mute range.

                if (isInMuteRange) continue; // -------------------->>

                // Continue to next trace of no usable data was found
                // for current trace.

                if (!trace.traceOkay()) continue; // --------------->>
                if (!trace.hasData()) continue; // ----------------->>

                // Get raw amplitude data and encapsulating variables.

                if (raw.length != trace.data().length()) raw = new float[trace.data().length()];

                trace.data().copyToArray(raw);

                firstSampleCoord_WithShifts = trace.data().getFirstSampleCoord_WithShifts();

                sampleInterval = trace.data().getSampleInterval();

                // Run trace through the filter.

                filter.apply(
                    ((float) nominalVelocity),
                    raw,
                    firstSampleCoord_WithShifts,
                    sampleInterval,
                    ((float) offset),
                    ((float) smoothingFactor));

                filtered = filter.output();

                amplitudeSumForTrace = meanAbsolute(filtered);

                // Test for rogue traces.

                if (Float.isNaN(amplitudeSumForTrace)) continue; // >>

                // Get trace "origin" coordinates.

                xEasting = trace.header().getDouble(xEntryIndex);
                yNorthing = trace.header().getDouble(yEntryIndex);

                // Use trace origin to get inline and crossline location.

                grid.setWorldLocation(
                    xEasting,
                    yNorthing);

                // Spread amplitude information to local grid neighborhood.

                inl = grid.Inline;
                xln = grid.Crossline;

                // Example: with inlineMinIndex 10, inl 10 and halfWindow 1, i2 runs 9 to 11; 9 is
                // skipped and 10 and 11 land in array rows 0 and 1.
                for (int i2 = inl - halfWindow; i2 <= (inl + halfWindow); ++i2)
                {
                    for (int j2 = xln - halfWindow; j2 <= (xln + halfWindow); ++j2)
                    {
                        // Make sure we are in bounds.
                        if (i2 < inlineMinIndex) continue;
                        if (i2 > inlineMaxIndex) continue;
                        if (j2 < crosslineMinIndex) continue;
                        if (j2 > crosslineMaxIndex) continue;

                        // Stack amplitude data.
                        stackAmplitude[i2 - inlineMinIndex][j2 - crosslineMinIndex] += amplitudeSumForTrace;

                        // Every cell in the window gets the full filtered trace, not a weighted
                        // share, so overlapping windows add the same trace several times.
                        for (int k=0; k<stackSamples[i2 - inlineMinIndex][j2 - crosslineMinIndex].length; ++k)
                        {
                            stackSamples[i2 - inlineMinIndex][j2 - crosslineMinIndex][k] += filtered[k];
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            // Errors are recorded in failed and failureReason instead of thrown, so execute goes
            // on to its next step and callers must check failed.
            failed = true;
            failureReason = e.toString();
        }
    }

    public void resolveOutputDirectory()
    {
        try
        {
            // Creates, if needed, a fixed subdirectory under the project path, then outputSubDir
            // under that, and keeps the final path.
            outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(
                Tools_FileSystem.confirmSubDirectoryExists(
                    RefractionModel.instance().projectPath(),
                    TEXT[19]),
                outputSubDir);
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            failed = true;
            failureReason = e.toString();
        }
    }

    protected void writeOutputFiles()
    {
        try
        {
            // Two bytes per sample since samples are written as shorts; headers use four bytes per
            // float.
            int traceByteCount = sampleCount * 2;
            int inlineTraceCount = (inlineCount * crosslineCount);
            int headerBlockSizeInFloats = inlineCount * crosslineCount * headerFloatCount;

            ByteBuffer amplitudes = ByteBuffer_Shared.buffer(0, traceByteCount * inlineTraceCount);
            ByteBuffer headers = ByteBuffer_Shared.buffer(1, 4 * headerBlockSizeInFloats);

            // Rewinding sets each buffer's position to zero so the puts below fill it from the
            // start.
            amplitudes.rewind();
            headers.rewind();

            for (int inl=0; inl < inlineCount; ++inl)
            {
                for (int xln=0; xln < crosslineCount; ++xln)
                {
                    float[] current = stackSamples[inl][xln];

                    // The floor keeps the division nonzero; an all-zero cell gets a huge factor
                    // but still writes zeros.
                    float maxAmplitude = 1e-30f;

                    for (int pos = 0; pos < sampleCount; ++pos)
                    {
                        maxAmplitude = Math.max(maxAmplitude, Math.abs(current[pos]));
                    }

                    // Scales each cell so its largest absolute sample becomes 30000, inside the
                    // short range; with a peak of 0.5 the factor is 60000 and 0.25 is written as
                    // 15000.
                    float scaleFactor = 30_000.0f / maxAmplitude;

                    for (int pos = 0; pos < sampleCount; ++pos)
                    {
                        short sample = (short)(scaleFactor * current[pos]);
                        amplitudes.putShort(sample);
                    }

                    scaleFactors[inl][xln] = scaleFactor;

                    headers.putFloat(stackAmplitude[inl][xln]);
                    headers.putFloat(scaleFactors[inl][xln]);

                    for (int pos = 2; pos < headerFloatCount; ++pos)
                    {
                        headers.putFloat(-9999.0f);
                    }
                }
            }

            // Save stacked amplitude block, scale factors and amplitude
            // values to the project task output directory.

            String path = outputDirectory + "" + TEXT[17];
            RandomAccessFile raf = new RandomAccessFile(path, TEXT[15]);
            // Only the bytes just filled are written, using the explicit length rather than the
            // size of the backing array.
            raf.write(amplitudes.array(), 0, traceByteCount * inlineTraceCount);
            raf.close();

            path = outputDirectory + "" + TEXT[16];
            raf = new RandomAccessFile(path, TEXT[15]);
            raf.write(headers.array(), 0, 4 * headerBlockSizeInFloats);
            raf.close();
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
            failed = true;
            failureReason = e.toString();
        }
    }

    @Override
    public boolean execute(
        IProgressMonitor caller)
    {
        try
        {
            // Prepare shared data structures.

            RefractionModel context = RefractionModel.instance();

            grid = GridLoader.createGrid();
            outputGrid = GridLoader.createGrid();

            // Rounds to the nearest count: with defaults (1000 - 0) / 4 + 0.5 gives 250 samples.
            sampleCount = ((int)(.5 + ((maxCoord - minCoord) / binSize)));

            filter.prepare(
                sampleCount,
                minCoord,
                binSize);

            // Prepare output grid.

            inlineMinIndex = grid.inlineMin();
            inlineMaxIndex = grid.inlineMax();
            // Buffer sizes follow the grid extents, so the grid must be loaded before allocation.
            inlineCount = (inlineMaxIndex - inlineMinIndex) + 1;

            crosslineMinIndex = grid.crosslineMin();
            crosslineMaxIndex = grid.crosslineMax();
            crosslineCount = (crosslineMaxIndex - crosslineMinIndex) + 1;

            // Clear stack buffers

            stackSamples = new float[inlineCount][crosslineCount][sampleCount];
            stackAmplitude = new float[inlineCount][crosslineCount];
            scaleFactors = new float[inlineCount][crosslineCount];

            for (int i = inlineMinIndex; i <= inlineMaxIndex; ++i)
            {
                for (int j = crosslineMinIndex; j <= crosslineMaxIndex; ++j)
                {
                    stackAmplitude[i - inlineMinIndex][j - crosslineMinIndex] = 0.0f;

                    float[] current = stackSamples[i - inlineMinIndex][j - crosslineMinIndex];

                    for (int k = 0; k < sampleCount; ++k)
                    {
                        current[k] = 0.0f;
                    }
                }
            }

            // Tables load before the first batch because applyStaticShifts reads them for every
            // ensemble.
            loadTables();

            // Stage 1. Loop through all traces and examine.

            Ensemble ensemble = new Ensemble();
            // Reads use this local size, not the batchSize field set in the constructor.
            int batchSize = 1000;
            long fromIndex = 0;

            ITraceTable inputTable = context.getTraceData().traceTable();

            long maxRowCount = inputTable.rowCount();

            while (!stopRequested)
            {
                if (fromIndex >= inputTable.rowCount()) break; // Break -->

                // Progress is the share of rows already read: fromIndex 2000 of 8000 rows reports
                // 25.
                caller.setPercentDone(100.0 * ((double)fromIndex) / inputTable.rowCount());

                // One Ensemble is reused for every batch, so its traces are cleared before each
                // read.
                ensemble.clearTraces(false);

                // Encourage proactive recovery of the heap.

                System.gc();
                System.gc();

                context.readEnsemble(ensemble, fromIndex, batchSize, true);

                stackTraces(ensemble);

                // Advances by the requested size; the loop ends once fromIndex reaches the row
                // count.
                fromIndex += batchSize;
            }

            // A stop leaves no output files, grids or parameter file.
            if (stopRequested) return false;

            resolveOutputDirectory();

            writeOutputFiles();

            // Save grid files to the output directory.

            String path = outputDirectory + "" + TEXT[14];
            grid.save(path);

            path = outputDirectory + "" + TEXT[11];
            outputGrid.save(path);

            parametersPath = outputDirectory + "" + TEXT[8];

            // Records the settings and derived sizes beside the outputs so the binary files can be
            // read back with matching dimensions.
            parameters3.double_put(TEXT[10], nominalVelocity);
            parameters3.double_put(TEXT[5], maxOffset);
            parameters3.double_put(TEXT[7], minOffset);
            parameters3.double_put(TEXT[3], smoothingFactor);
            parameters3.double_put(TEXT[4], ((double)minCoord));
            parameters3.double_put(TEXT[9], ((double)maxCoord));
            parameters3.double_put(TEXT[0], ((double)binSize));
            parameters3.int_put(TEXT[2], halfWindow);
            parameters3.int_put(TEXT[1], sampleCount);
            parameters3.int_put(TEXT[6], inlineCount);
            parameters3.int_put(TEXT[13], crosslineCount);
            parameters3.int_put(TEXT[12], headerFloatCount);
            parameters3.save(parametersPath);

            return true;
            
        }
        catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
        return false;
    }

}
