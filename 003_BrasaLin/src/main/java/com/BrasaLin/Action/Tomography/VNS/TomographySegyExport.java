/*
 * Writes a refraction tomography model out as SEG-Y trace files, producing one ensemble per model
 * row or inline and one trace per column or crossline. execute() either hands off to exportGrid()
 * or exportSection(), or walks the slowness field's own rows and columns. exportGrid() visits
 * every inline/crossline of the survey grid, while exportSection() visits a grid laid between
 * three caller-supplied corner points. All three paths follow the same steps: derive a sample
 * count from the depth range, register header entries with the exporter and call prepareFile, fill
 * each trace header, resample a depth profile through interpolateFloat, and append the ensemble.
 * The public fields must be set by the caller before execute runs.
 */
package com.BrasaLin.Action.Tomography.VNS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary;
import com.SoldeBex.Seismic.Segy.Segy_Dictionary.Modification;
import com.SoldeBex.Seismic.Segy.Segy_Exporter;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.Tomography.VNS.SlownessField;
import com.BrasaLin.Refraction.RefractionModel;

/**
 * A BaseAction whose inherited state (paused, actionName, finished, bufferSize, percentDone) is
 * set here and updated during export.
 */
public class TomographySegyExport extends BaseAction {

    /**
     * Three corner points in world coordinates, read only by exportSection. Index 0 is the origin,
     * index 1 ends the crossline direction and index 2 ends the inline direction.
     */
    public double[] xCoords = new double[3];
    public double[] yCoords = new double[3];
    /**
     * Inline and crossline numbers matched to the three corners. exportSection reads
     * inlineIndices[0] and [2] and crosslineIndices[0] and [1] only.
     */
    public int[] inlineIndices = new int[3];
    public int[] crosslineIndices = new int[3];

    /**
     * Depth range of the output traces. Every path samples from maxDepth downward in
     * sampleInterval steps, so maxDepth is the depth of the first sample.
     */
    public double maxDepth = 0.0;
    public double minDepth = 0.0;
    /**
     * Spacing between output samples. It divides the depth range, so zero gives an infinite
     * quotient before the int cast.
     */
    public double sampleInterval = 25.0;
    /**
     * Copied into the exporter's fileName in every export path.
     */
    public String lineName = "";

    /**
     * Independent switches for what a trace carries. Each one that is set runs its own resampling
     * pass and inserts data into the same trace.
     */
    public boolean outputVelocity = false;
    public boolean outputSlowness = false;
    /**
     * Checked in this order by execute: gridMode wins over sectionMode, and when both are false
     * the default row/column export runs.
     */
    public boolean gridMode = false;
    public boolean sectionMode = false;

    /**
     * Header key names filled by the static block below and looked up by fixed index in the
     * constructor and in every dictionary addEntry call.
     */
    private static final String[] STRINGS;

    static {
        // Each part is a run of length-prefixed segments, xor-masked with
        // the part's key and a repeating 7-entry cycle.
        String[] parts = { "", "" };
        // Length of each part's first segment. The length of every later segment is read from the
        // character that follows the previous one.
        int[] firstLengths = { 3, 4 };
        int[] keys = { 87, 41 };
        int[] cycle = { 82, 74, 97, 42, 113, 17, 71 };
        // Fixed capacity of 19 slots. More decoded segments than that would throw during class
        // initialisation, and slots with no segment stay filled rather than null.
        String[] decoded = new String[19];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        // The index count runs across both parts, so the second part's segments continue numbering
        // where the first part stopped.
        for (int part = 0; part < parts.length; part++) {
            String source = parts[part];
            int pos = 0;
            int segmentLength = firstLengths[part];
            while (true) {
                // Stops when the declared segment would run past the end of the source, so a
                // truncated trailing segment is dropped.
                if (pos + segmentLength > source.length()) break;
                char[] chars = source.substring(pos, pos + segmentLength)
                        .toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    chars[k] = (char) (chars[k] ^ (keys[part] ^ cycle[k % 7]));
                }
                // Each character is xor-ed with the part key combined with the cycle entry at its
                // position modulo 7, and the result is interned.
                decoded[count++] = new String(chars).intern();
                pos += segmentLength;
                if (pos >= source.length()) {
                    break;
                }
                // The next segment's length is the raw char value at this position, and pos then
                // moves past that length character.
                segmentLength = source.charAt(pos);
                pos++;
            }
        }
        STRINGS = decoded;
    }

    /**
     * Starts the action paused and unfinished with a 512-entry buffer, and takes its display name
     * from the string table.
     */
    public TomographySegyExport() {
        paused = true;
        actionName = STRINGS[8];
        finished = false;
        bufferSize = 512;
        if (RefractionModel.cachedLabel() != null) {
            TraceTag.setStringTable("");
        }
    }

    @Override
    protected void onParametersLoaded() {
    }

    /**
     * Exports the tomography model row by row, or delegates to the grid or
     * section export when one of those modes is selected.
     */
    @Override
    public boolean execute(IProgressMonitor progressMonitor) {
        String token = TraceTag.traceTag();
        try {
            // Mode dispatch: the grid and section exports replace the default path completely, and
            // their return value becomes execute's result.
            if (gridMode) {
                return exportGrid(progressMonitor);
            } else if (sectionMode) {
                return exportSection(progressMonitor);
            }

            // The current model supplies both the slowness field and the unit setting handed to
            // the exporter.
            RefractionModel ctx = RefractionModel.current();
            SlownessField slownessField = ctx.getSlownessField();

            // Adding 1.5 before truncating rounds the interval count and adds one, so both ends
            // are included. For example, max 500, min 0 and interval 25 give 20 + 1.5 = 21.5,
            // which truncates to 21 samples spanning 500 down to 0.
            int totalSamples = (int) (1.5
                    + (maxDepth - minDepth) / sampleInterval);

            // Exporter settings are all assigned before prepareFile is called further down.
            Segy_Exporter segyExporter = new Segy_Exporter();
            segyExporter.setUnits(ctx.units_feet());
            segyExporter.fileName = lineName;
            segyExporter.sampleInterval = (float) sampleInterval;
            segyExporter.numSamples = totalSamples;
            segyExporter.amplitudeScale = 1.0F;

            float[] outputFloatArray = new float[totalSamples];
            // Each entry pairs a section key and a field name with stored and written types and an
            // integer position. The same names are registered again on every ensemble below, so
            // the two dictionaries line up.
            segyExporter.dictionary = new Segy_Dictionary();
            segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[5], DataType.Int, DataType.Int,
                    208, Modification.None, 1);
            segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[10], DataType.Int, DataType.Int,
                    212, Modification.None, 1);
            segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[9], DataType.Int, DataType.Int,
                    200, Modification.None, 1);
            segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[17], DataType.Int, DataType.Int,
                    204, Modification.None, 1);
            segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[7], DataType.Int, DataType.Int,
                    228, Modification.None, 1);
            segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[13], DataType.Short,
                    DataType.Short, 116, Modification.None, 1);
            segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[15], DataType.Short,
                    DataType.Short, 114, Modification.None, 1);
            // Called only after the whole dictionary has been populated.
            segyExporter.prepareFile();

            // Volumes are indexed [row][col], giving one depth profile per trace.
            float[][][] slownessVolume = slownessField.slownessVolume();
            float[][][] velocityVolume = slownessField.slownessVolume();

            // timeGrid holds one value per row and column, read below as the trace's reference
            // level.
            float[][] timeGrid = slownessField.timeGrid();
            float[] depthSamples = slownessField.depthSamples();
            // Scratch buffer reused for every trace, overwritten in full before each use.
            float[] depthDiff = new float[depthSamples.length];

            ctx.gridConversion();
            int row = 0;
            // One ensemble is built and appended per row, so the row count sets the number of
            // ensembles in the file.
            while (row < slownessField.rowCount()) {
                // Progress is measured before the row is processed, so row 5 of 20 reports 25
                // percent and 100 is never reached inside the loop.
                percentDone = 100.0 * row / slownessField.rowCount();
                progressMonitor.setPercentDone(percentDone);
                // A fresh ensemble gets its own dictionary. The indices returned by addEntry are
                // the handles used for the header put calls below.
                Ensemble ensemble = new Ensemble();
                int inlineIdx = ensemble.dictionary().addEntry(STRINGS[11], STRINGS[5],
                        DataType.Int);
                int crosslineIdx = ensemble.dictionary().addEntry(STRINGS[11],
                        STRINGS[10], DataType.Int);
                int xIdx = ensemble.dictionary().addEntry(STRINGS[11], STRINGS[9],
                        DataType.Int);
                int yIdx = ensemble.dictionary().addEntry(STRINGS[11], STRINGS[17],
                        DataType.Int);
                int velIdx = ensemble.dictionary().addEntry(STRINGS[11], STRINGS[7],
                        DataType.Float);
                int maxDepthIdx = ensemble.dictionary().addEntry(STRINGS[11], STRINGS[13],
                        DataType.Short);
                int numSamplesIdx = ensemble.dictionary().addEntry(STRINGS[11],
                        STRINGS[15], DataType.Short);

                if (token != null) {
                    return false;
                }
                int col = 0;
                while (col < slownessField.columnCount()) {
                    EnsembleTrace trace = ensemble.addTrace();
                    // The trace is selected before slownessField.worldX and worldY are read into
                    // the header.
                    slownessField.selectTrace(row, col);
                    float elevation = timeGrid[row][col];
                    int idx = 0;
                    // Rebases every depth sample on this trace's grid value, giving the depth axis
                    // that interpolateFloat searches. For example, a grid value of 100 with
                    // samples 0, 50 and 100 gives 100, 50 and 0.
                    while (idx < depthDiff.length) {
                        depthDiff[idx] = elevation - depthSamples[idx];
                        ++idx;
                    }

                    // Header numbers are offset by 1000, so row 0 / column 0 are written as inline
                    // 1000 / crossline 1000.
                    trace.header().putInt(inlineIdx, row + 1000);
                    trace.header().putInt(crosslineIdx, col + 1000);
                    trace.header().putDouble(xIdx, slownessField.worldX);
                    trace.header().putDouble(yIdx, slownessField.worldY);
                    trace.header().putDouble(velIdx, elevation);
                    // The interval is truncated to an int for this header, so 12.5 is stored as
                    // 12.
                    trace.header().putInt(maxDepthIdx, (int) sampleInterval);
                    trace.header().putInt(numSamplesIdx, totalSamples);

                    float sampleTime;
                    // Resamples the stored profile onto the output depths, then inserts the filled
                    // buffer into the trace with the exporter's interval.
                    if (outputSlowness) {
                        float[] velocityProfile = velocityVolume[row][col];
                        int s = 0;
                        while (s < totalSamples) {
                            // Depths fall from maxDepth. With max 500 and interval 25, sample 3 is
                            // at depth 425.
                            sampleTime = (float) (maxDepth - s * sampleInterval);
                            outputFloatArray[s] = interpolateFloat(depthDiff,
                                    velocityProfile, sampleTime);
                            ++s;
                        }
                        FloatArrayWrapper dataWrapper = trace.data();
                        dataWrapper.setSampleInterval((float) sampleInterval);
                        dataWrapper.insertArray(outputFloatArray, totalSamples);
                    }

                    if (outputVelocity) {
                        float[] slownessProfile = slownessVolume[row][col];
                        int s = 0;
                        while (s < totalSamples) {
                            sampleTime = (float) (maxDepth - s * sampleInterval);
                            // Stores the reciprocal of the interpolated value scaled by 1000, so
                            // 0.5 becomes 2000. An interpolated zero yields float infinity rather
                            // than an exception.
                            outputFloatArray[s] = 1000.0F / interpolateFloat(
                                    depthDiff, slownessProfile, sampleTime);
                            ++s;
                        }
                        FloatArrayWrapper dataWrapper = trace.data();
                        dataWrapper.setSampleInterval((float) sampleInterval);
                        dataWrapper.insertArray(outputFloatArray, totalSamples);
                    }

                    ++col;
                }
                // The ensemble holds every column of this row when it is appended.
                segyExporter.appendEnsemble(ensemble, false);
                ++row;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * Export survey grid to SEGY
     */
    public boolean exportGrid(IProgressMonitor progressMonitor) {
        String token = TraceTag.traceTag();
        try {
            RefractionModel ctx = RefractionModel.current();
            // Wraps the model's grid conversion to get inline/crossline limits and the
            // grid-to-world mapping.
            ExecutionFlags surveyGrid = new ExecutionFlags(ctx.gridConversion());

            // Both divisors are 1, so the trace number below is a plain row-major count.
            int srcStart = 1;
            int ilDelta = 1;
            int inlineMin = surveyGrid.inlineMin();
            int crosslineMin = surveyGrid.crosslineMin();
            int numCrossline = surveyGrid.numCrossline();

            SlownessField slownessField = ctx.getSlownessField();
            int totalSamples = (int) (1.5
                    + (maxDepth - minDepth) / sampleInterval);

            Segy_Exporter segyExporter = new Segy_Exporter();
            segyExporter.setUnits(ctx.units_feet());
            segyExporter.fileName = lineName;
            segyExporter.sampleInterval = (float) sampleInterval;
            segyExporter.numSamples = totalSamples;
            segyExporter.amplitudeScale = 1.0F;

            float[] outputFloatArray = new float[totalSamples];
            segyExporter.dictionary = new Segy_Dictionary();
            segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[5], DataType.Int, DataType.Int,
                    208, Modification.None, 1);
            segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[10], DataType.Int, DataType.Int,
                    212, Modification.None, 1);
            segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[0], DataType.Int, DataType.Int,
                    20, Modification.None, 1);
            segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[9], DataType.Int, DataType.Int,
                    200, Modification.None, 1);
            segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[17], DataType.Int, DataType.Int,
                    204, Modification.None, 1);
            segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[7], DataType.Int, DataType.Int,
                    228, Modification.None, 1);
            segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[13], DataType.Short,
                    DataType.Short, 116, Modification.None, 1);
            segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[15], DataType.Short,
                    DataType.Short, 114, Modification.None, 1);
            segyExporter.prepareFile();

            // depthProfile is reassigned per trace from the field, so this initial allocation only
            // sets its starting size.
            float[] depthSamples = slownessField.depthSamples();
            float[] depthProfile = new float[depthSamples.length];

            int inline = surveyGrid.inlineMin();
            // Inline limits are inclusive at both ends.
            while (inline <= surveyGrid.inlineMax()) {
                // Progress uses the offset from inlineMin over numInline, e.g. inline 110 with min
                // 100 and 40 inlines gives 25 percent.
                percentDone = 100.0 * (inline - surveyGrid.inlineMin())
                        / surveyGrid.numInline();
                progressMonitor.setPercentDone(percentDone);
                Ensemble ensemble = new Ensemble();
                int inlineIdx = ensemble.dictionary().addEntry(STRINGS[11], STRINGS[5],
                        DataType.Int);
                int crosslineIdx = ensemble.dictionary().addEntry(STRINGS[11],
                        STRINGS[10], DataType.Int);
                int traceIdx = ensemble.dictionary().addEntry(STRINGS[11], STRINGS[0],
                        DataType.Int);
                int xIdx = ensemble.dictionary().addEntry(STRINGS[11], STRINGS[9],
                        DataType.Int);
                int yIdx = ensemble.dictionary().addEntry(STRINGS[11], STRINGS[17],
                        DataType.Int);
                int velIdx = ensemble.dictionary().addEntry(STRINGS[11], STRINGS[7],
                        DataType.Float);
                int maxDepthIdx = ensemble.dictionary().addEntry(STRINGS[11], STRINGS[13],
                        DataType.Short);
                int numSamplesIdx = ensemble.dictionary().addEntry(STRINGS[11],
                        STRINGS[15], DataType.Short);

                int crossline = surveyGrid.crosslineMin();
                if (token != null) {
                    return (crossline & 1) != 0;
                }
                while (crossline <= surveyGrid.crosslineMax()) {
                    EnsembleTrace trace = ensemble.addTrace();
                    // Row-major numbering from 1. For example, inlineMin 100, crosslineMin 200 and
                    // numCrossline 50 give inline 102 / crossline 205 the number 2 * 50 + 5 + 1 =
                    // 106.
                    int traceNumber = (inline - inlineMin)
                            / srcStart * numCrossline
                            + (crossline - crosslineMin) / ilDelta + 1;
                    // Grid positions are turned into world coordinates, and the field is evaluated
                    // there rather than at stored grid nodes.
                    double worldX = surveyGrid.getWorldX(inline, crossline);
                    double worldY = surveyGrid.getWorldY(inline, crossline);
                    // After computeAt, sampleValues and slownessProfile are read from the field
                    // for this location. depthProfile points at the field's array, not at a copy
                    // made here.
                    slownessField.computeAt(worldX, worldY, true, true, true,
                            true);
                    depthProfile = slownessField.sampleValues;
                    trace.header().putDouble(xIdx, slownessField.worldX);
                    trace.header().putDouble(yIdx, slownessField.worldY);
                    trace.header().putInt(inlineIdx, inline);
                    trace.header().putInt(crosslineIdx, crossline);
                    trace.header().putInt(traceIdx, traceNumber);
                    // The first entry of the computed depth profile goes into this header field.
                    trace.header().putDouble(velIdx, depthProfile[0]);
                    trace.header().putInt(maxDepthIdx, (int) sampleInterval);
                    trace.header().putInt(numSamplesIdx, totalSamples);

                    int idx;
                    float sampleTime;
                    // Same resampling as the default path, but on the profile computed at this
                    // world position.
                    if (outputSlowness) {
                        float[] slownessProfile = slownessField.slownessProfile;
                        idx = 0;
                        while (idx < totalSamples) {
                            sampleTime = (float) (maxDepth
                                    - idx * sampleInterval);
                            outputFloatArray[idx] = interpolateFloat(
                                    depthProfile, slownessProfile, sampleTime);
                            ++idx;
                        }
                        FloatArrayWrapper dataWrapper = trace.data();
                        dataWrapper.setSampleInterval((float) sampleInterval);
                        dataWrapper.insertArray(outputFloatArray, totalSamples);
                    }

                    if (outputVelocity) {
                        float[] velocityProfile = slownessField.slownessProfile;
                        idx = 0;
                        while (idx < totalSamples) {
                            sampleTime = (float) (maxDepth
                                    - idx * sampleInterval);
                            outputFloatArray[idx] = 1000.0F
                                    / interpolateFloat(depthProfile,
                                            velocityProfile, sampleTime);
                            ++idx;
                        }
                        FloatArrayWrapper dataWrapper = trace.data();
                        dataWrapper.setSampleInterval((float) sampleInterval);
                        dataWrapper.insertArray(outputFloatArray, totalSamples);
                    }

                    ++crossline;
                }
                // One ensemble per inline, holding every crossline from crosslineMin to
                // crosslineMax.
                segyExporter.appendEnsemble(ensemble, false);
                ++inline;
            }
            return true;
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * Export a section spanned by three corner points to SEGY
     */
    public boolean exportSection(IProgressMonitor progressMonitor) {
        String token = TraceTag.traceTag();
        try {
            RefractionModel ctx = RefractionModel.current();
            // Crossline span between corners 0 and 1. A span of 1 or less makes the method return
            // false before any file is prepared.
            int numCrossline = crosslineIndices[1] - crosslineIndices[0];
            if (numCrossline <= 1) {
                return false;
            } else {
                // Per-crossline world step. For example, x from 0 to 1000 over crosslines 10 to 20
                // gives 100 per crossline.
                double xCrosslineStart = (xCoords[1] - xCoords[0]) / numCrossline;
                double yCrosslineStart = (yCoords[1] - yCoords[0]) / numCrossline;
                // Inline span between corners 0 and 2, with the same lower bound of more than 1.
                int numInline = inlineIndices[2] - inlineIndices[0];
                if (numInline <= 1) {
                    return false;
                } else {
                    // Per-inline world step, added to corner 0 to find each inline's starting
                    // point.
                    double xInlineStart = (xCoords[2] - xCoords[0]) / numInline;
                    double yInlineStart = (yCoords[2] - yCoords[0]) / numInline;

                    SlownessField slownessField = ctx.getSlownessField();
                    int totalSamples = (int) (1.5
                            + (maxDepth - minDepth) / sampleInterval);

                    Segy_Exporter segyExporter = new Segy_Exporter();
                    segyExporter.setUnits(ctx.units_feet());
                    segyExporter.fileName = lineName;
                    segyExporter.sampleInterval = (float) sampleInterval;
                    segyExporter.numSamples = totalSamples;
                    segyExporter.amplitudeScale = 1.0F;

                    float[] outputFloatArray = new float[totalSamples];
                    segyExporter.dictionary = new Segy_Dictionary();
                    // This dictionary draws its names from different string-table slots than the
                    // per-ensemble dictionaries below, so the two sets of names differ here.
                    segyExporter.dictionary.addEntry(STRINGS[16], STRINGS[18], DataType.Int,
                            DataType.Int, 208, Modification.None, 1);
                    segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[12], DataType.Int,
                            DataType.Int, 212, Modification.None, 1);
                    segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[14], DataType.Int,
                            DataType.Int, 20, Modification.None, 1);
                    segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[1], DataType.Int,
                            DataType.Int, 200, Modification.None, 1);
                    segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[4], DataType.Int,
                            DataType.Int, 204, Modification.None, 1);
                    segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[3], DataType.Int,
                            DataType.Int, 228, Modification.None, 1);
                    segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[6], DataType.Short,
                            DataType.Short, 116, Modification.None, 1);
                    segyExporter.dictionary.addEntry(STRINGS[11], STRINGS[2], DataType.Short,
                            DataType.Short, 114, Modification.None, 1);
                    segyExporter.prepareFile();

                    float[] depthSamples = slownessField.depthSamples();
                    float[] depthProfile = new float[depthSamples.length];

                    // Walks inlines inclusively from corner 0 to corner 2, giving numInline + 1
                    // ensembles.
                    int inline = inlineIndices[0];
                    while (inline <= inlineIndices[2]) {
                        // Start of this inline's row of points: corner 0 moved by the inline
                        // offset times the inline step.
                        double xStart = xCoords[0]
                                + (inline - inlineIndices[0]) * xInlineStart;
                        double yStart = yCoords[0]
                                + (inline - inlineIndices[0]) * yInlineStart;
                        // Progress is the inline offset over numInline, measured before the inline
                        // is written.
                        percentDone = 100.0 * (inline - inlineIndices[0])
                                / numInline;
                        progressMonitor.setPercentDone(percentDone);
                        Ensemble ensemble = new Ensemble();
                        int inlineIdx = ensemble.dictionary().addEntry(STRINGS[11],
                                STRINGS[5], DataType.Int);
                        int crosslineIdx = ensemble.dictionary().addEntry(
                                STRINGS[11], STRINGS[10], DataType.Int);
                        int traceIdx = ensemble.dictionary().addEntry(STRINGS[11],
                                STRINGS[0], DataType.Int);
                        int xIdx = ensemble.dictionary().addEntry(STRINGS[11],
                                STRINGS[9], DataType.Int);
                        int yIdx = ensemble.dictionary().addEntry(STRINGS[11],
                                STRINGS[17], DataType.Int);
                        int velIdx = ensemble.dictionary().addEntry(STRINGS[11],
                                STRINGS[7], DataType.Float);
                        int maxDepthIdx = ensemble.dictionary().addEntry(
                                STRINGS[11], STRINGS[13], DataType.Short);
                        int numSamplesIdx = ensemble.dictionary().addEntry(
                                STRINGS[11], STRINGS[15], DataType.Short);

                        int crossline = crosslineIndices[0];
                        if (token != null) {
                            return (crossline & 1) != 0;
                        }
                        while (crossline <= crosslineIndices[1]) {
                            EnsembleTrace trace = ensemble.addTrace();
                            // Crosslines are inclusive, so each inline holds numCrossline + 1
                            // traces. With numCrossline 10, inline offset 2 and crossline offset
                            // 3, the trace number is 2 * 11 + 3 + 1 = 26.
                            int traceNumber = (inline - inlineIndices[0])
                                    * (numCrossline + 1)
                                    + (crossline - crosslineIndices[0]) + 1;
                            // Bilinear placement: the inline start plus the crossline offset times
                            // the crossline step. Corner 1 is reached on the first inline when the
                            // offset equals numCrossline.
                            double worldX = xStart
                                    + (crossline - crosslineIndices[0])
                                            * xCrosslineStart;
                            double worldY = yStart
                                    + (crossline - crosslineIndices[0])
                                            * yCrosslineStart;
                            slownessField.computeAt(worldX, worldY, true, true,
                                    true, true);
                            // The profile computed for this point replaces depthProfile, exactly
                            // as in exportGrid.
                            depthProfile = slownessField.sampleValues;
                            trace.header().putDouble(xIdx, slownessField.worldX);
                            trace.header().putDouble(yIdx,
                                    slownessField.worldY);
                            trace.header().putInt(inlineIdx, inline);
                            trace.header().putInt(crosslineIdx, crossline);
                            trace.header().putInt(traceIdx, traceNumber);
                            trace.header().putDouble(velIdx, depthProfile[0]);
                            trace.header().putInt(maxDepthIdx,
                                    (int) sampleInterval);
                            trace.header().putInt(numSamplesIdx, totalSamples);

                            int idx;
                            float sampleTime;
                            if (outputSlowness) {
                                float[] slownessProfile = slownessField.slownessProfile;
                                idx = 0;
                                while (idx < totalSamples) {
                                    sampleTime = (float) (maxDepth
                                            - idx * sampleInterval);
                                    outputFloatArray[idx] = interpolateFloat(
                                            depthProfile, slownessProfile,
                                            sampleTime);
                                    ++idx;
                                }
                                FloatArrayWrapper dataWrapper = trace.data();
                                dataWrapper.setSampleInterval((float) sampleInterval);
                                dataWrapper.insertArray(outputFloatArray,
                                        totalSamples);
                            }

                            if (outputVelocity) {
                                float[] velocityProfile = slownessField.slownessProfile;
                                idx = 0;
                                while (idx < totalSamples) {
                                    sampleTime = (float) (maxDepth
                                            - idx * sampleInterval);
                                    outputFloatArray[idx] = 1000.0F
                                            / interpolateFloat(depthProfile,
                                                    velocityProfile, sampleTime);
                                    ++idx;
                                }
                                FloatArrayWrapper dataWrapper = trace.data();
                                dataWrapper.setSampleInterval((float) sampleInterval);
                                dataWrapper.insertArray(outputFloatArray,
                                        totalSamples);
                            }

                            ++crossline;
                        }
                        // Appends one ensemble for each inline between the corner indices.
                        segyExporter.appendEnsemble(ensemble, false);
                        ++inline;
                    }
                    return true;
                }
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return false;
        }
    }

    /**
     * Linear interpolation along a depth axis that is expected to be ordered from largest to
     * smallest. Queries above the first depth return values[0], and queries below the last return
     * values[n-1]. For depths 100, 50, 0 with values 1, 2, 3, a query of 75 falls in the first
     * interval with fraction (100 - 75) / 50 = 0.5 and returns 1.5.
     */
    protected float interpolateFloat(float[] depthSamples, float[] values,
            float depths) {
        String token = TraceTag.traceTag();
        try {
            int n = depthSamples.length;
            // An empty depth array throws here. The catch records it and returns values[0], which
            // throws again if values is empty too.
            if (depths >= depthSamples[0]) {
                return values[0];
            } else if (depths <= depthSamples[n - 1]) {
                return values[n - 1];
            } else {
                int i = 0;
                while (i < n - 1) {
                    if (token != null) {
                        return depths;
                    }
                    // Finds the first bracketing pair, so a query equal to an interior depth uses
                    // the interval that ends at that depth.
                    if (depths <= depthSamples[i]
                            && depths >= depthSamples[i + 1]) {
                        // This is float arithmetic, so two equal neighbouring depths give NaN or
                        // infinity instead of an exception.
                        float fraction = (depthSamples[i] - depths)
                                / (depthSamples[i] - depthSamples[i + 1]);
                        float interpolated = (1.0F - fraction) * values[i]
                                + fraction * values[i + 1];
                        return interpolated;
                    }
                    ++i;
                }
                // Reached only if no pair brackets the query, which the two range checks above
                // exclude for a descending axis.
                return values[n - 1];
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return values[0];
        }
    }

    /**
     * Same descending-axis search as interpolateFloat, working on double arrays.
     */
    protected double interpolateDouble(double[] depthSamples, double[] values,
            float depths) {
        String token = TraceTag.traceTag();
        try {
            int n = depthSamples.length;
            if (depths >= depthSamples[0]) {
                return values[0];
            } else if (depths <= depthSamples[n - 1]) {
                return values[n - 1];
            } else {
                int i = 0;
                while (i < n - 1) {
                    if (token != null) {
                        return depths;
                    }
                    if (depths <= depthSamples[i]
                            && depths >= depthSamples[i + 1]) {
                        double fraction = (depthSamples[i] - depths)
                                / (depthSamples[i] - depthSamples[i + 1]);
                        double interpolated = (1.0 - fraction) * values[i]
                                + fraction * values[i + 1];
                        // The interpolated value is rounded to float precision before it is
                        // widened back to double.
                        return (float) interpolated;
                    }
                    ++i;
                }
                return values[n - 1];
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return values[0];
        }
    }

    /**
     * Float depth axis with double values. The fraction is computed in float, so the depth
     * precision is float.
     */
    protected double interpolateMixed(float[] depthSamples, double[] values,
            float depths) {
        String token = TraceTag.traceTag();
        try {
            int n = depthSamples.length;
            if (depths >= depthSamples[0]) {
                return values[0];
            } else if (depths <= depthSamples[n - 1]) {
                return values[n - 1];
            } else {
                int i = 0;
                while (i < n - 1) {
                    if (depths <= depthSamples[i]
                            && depths >= depthSamples[i + 1]) {
                        float fraction = (depthSamples[i] - depths)
                                / (depthSamples[i] - depthSamples[i + 1]);
                        // The blend is carried out in double using the float fraction, then
                        // rounded to float precision before being returned as double.
                        double interpolated = (float) ((1.0F - fraction)
                                * values[i] + fraction * values[i + 1]);
                        return interpolated;
                    }
                    ++i;
                    if (token != null) {
                        break;
                    }
                }
                return values[n - 1];
            }
        } catch (Exception e) {
            ExceptionMonitor.add(e);
            return values[0];
        }
    }
}
