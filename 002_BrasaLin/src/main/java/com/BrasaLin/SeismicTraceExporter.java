/*
 * Writes a text file of shot records, each followed by records for the traces recorded from that
 * shot, taken from the shared RefractionModel. execute walks the shot table and skips rows that
 * fail the optional range filter or have their flag column set. For each remaining row it reloads
 * one reused Ensemble with that shot, optionally fills each trace header's clamp time through
 * clampTraceAmplitudes, then writes one shot line and one line per trace. A trace line is written
 * only if the trace also passes the range filter and has a positive clamp time. With applyGain
 * off, that time is whatever the loaded header already holds.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.io.BufferedWriter;
import java.io.FileWriter;
import com.BrasaLin.Refraction.RefractionModel;

public class SeismicTraceExporter extends AbstractWorkerTask {

    /**
     * Destination file; FileWriter replaces any existing file at this path.
     */
    public String outputPath;

    /**
     * Filtering applies only when this flag is true and rangeFilter is non-null; a null filter
     * with the flag set lets every shot and trace through.
     */
    public boolean useRangeFilter = false;
    public RangeFilter rangeFilter = null;

    /**
     * Despite its name, this only decides whether clampTraceAmplitudes rewrites each trace's clamp
     * time before export.
     */
    public boolean applyGain = false;

    // Layer velocities used for the clamp time estimate.
    public double minOffset = 3000;
    public double midOffset = 6000;
    public double maxOffset = 8000;

    // Reference levels from which the layer thicknesses are measured.
    public double
            lowerLimit = -100,
            upperLimit = -800;

    /**
     * Two layer models, one per trace end, refilled for every trace inside clampTraceAmplitudes,
     * so their contents between calls are scratch state.
     */
    protected OffsetCurve leftTaper = new OffsetCurve();
    protected OffsetCurve rightTaper = new OffsetCurve();

    /**
     * stringTable is filled by the static initializer before any instance exists, so entry 17 is
     * ready here.
     */
    public SeismicTraceExporter() {
        this.requiresInput = true;
        this.taskName = stringTable[17];
        this.writesOutput = false;
        this.batchSize = 512;
    }

    @Override
    protected void afterLoad() {

    }

    /**
     * Computes a clamp time for every trace in the ensemble and stores it in the header entry read
     * later by execute. Both tapers share the three velocity fields, and each trace supplies its
     * own first-layer thickness. Any exception stops the remaining traces and is handed to
     * ExceptionMonitor rather than thrown to the caller.
     */
    protected void clampTraceAmplitudes(Ensemble ensemble) {

        try {
            // Two layers need three velocities, the last for the refractor below, so indices 0 to
            // 2 are set.
            leftTaper.layerCount = 2;
            leftTaper.velocities[0] = minOffset;
            leftTaper.velocities[1] = midOffset;
            leftTaper.velocities[2] = maxOffset;

            rightTaper.layerCount = 2;
            rightTaper.velocities[0] = minOffset;
            rightTaper.velocities[1] = midOffset;
            rightTaper.velocities[2] = maxOffset;

            ensemble.dictionary().getEntryIndex(stringTable[5], stringTable[10]);
            int i_right_elevation = ensemble.dictionary().getEntryIndex(stringTable[5], stringTable[8]);

            ensemble.dictionary().getEntryIndex(stringTable[15], stringTable[10]);
            int i_left_elevation = ensemble.dictionary().getEntryIndex(stringTable[15], stringTable[8]);

            int i_clamp_time = ensemble.dictionary().getEntryIndex(stringTable[11], stringTable[9]);

            int i_offset = ensemble.dictionary().getEntryIndex(stringTable[11], stringTable[16]);

            // Header entry indices were resolved once above and are reused for every trace in this
            // ensemble.
            for (int i_trace = 0; i_trace < ensemble.traceCount(); i_trace++) {

                Column_Abstract ca = ensemble.trace(i_trace).header();

                float range = (float) ca.getDouble(i_offset);

                // First layer runs from the elevation down to lowerLimit, the second from
                // lowerLimit to upperLimit; for an elevation of 50, thicknesses are 50 - (-100) =
                // 150 and -100 - (-800) = 700.
                leftTaper.thicknesses[0] = ca.getDouble(i_left_elevation) - lowerLimit;
                leftTaper.thicknesses[1] = lowerLimit - upperLimit;

                // Times from layerTime are added directly to milliseconds in the formula below, so
                // they must be in the same unit.
                float tt_left_1 = (float) leftTaper.layerTime(1);
                float tt_left_2 = (float) leftTaper.layerTime(2);

                rightTaper.thicknesses[0] = ca.getDouble(i_right_elevation) - lowerLimit;
                rightTaper.thicknesses[1] = lowerLimit - upperLimit;

                float tt_right_1 = (float) rightTaper.layerTime(1);
                float tt_right_2 = (float) rightTaper.layerTime(2);

                // Earliest of the direct arrival and the two refracted arrivals, in ms
                float clamp_time = Math.min(Math.min(1000.0f * range / (float) (minOffset),
                        1000.0f * range / (float) (midOffset) + tt_left_1 + tt_right_1),
                        1000.0f * range / (float) (maxOffset) + tt_left_2 + tt_right_2);

                // A failed header write is rethrown to the outer catch, which abandons the
                // remaining traces of this ensemble.
                try {
                    ca.putFloat(i_clamp_time, clamp_time);
                } catch (Exception e) {
                    throw (e);
                }

            }

        } catch (Exception e) {
            ExceptionMonitor.add(e);
        }

    }

    /**
     * Returns false and records the message in failureReason when any exception occurs, including
     * a failure to open the output file. Otherwise returns true, including after cancellation.
     */
    @Override
    public boolean execute(IProgressMonitor pm) {

        try {

            Diagnostics.string_get(stringTable[14], stringTable[11]);

            RefractionModel pi = RefractionModel.instance();

            Table_Abstract table = pi.shotTable();

            // Column indices are resolved once by name, because every row is read through them.
            int i_shot_number = table.column_indexOfColumn(stringTable[2]);
            int i_skip_flag = table.column_indexOfColumn(stringTable[10]);
            int i_x = table.column_indexOfColumn(stringTable[12]);
            int i_y = table.column_indexOfColumn(stringTable[6]);
            int i_elevation = table.column_indexOfColumn(stringTable[8]);

            // Optional columns; a negative index means the column is absent
            int i_extra_column_1 = -9999;
            int i_extra_column_2 = -9999;

            if (table.column_exists(stringTable[3])) {
                i_extra_column_1 = table.column_indexOfColumn(stringTable[3]);
            }

            if (table.column_exists(stringTable[13])) {
                i_extra_column_2 = table.column_indexOfColumn(stringTable[13]);
            }

            Ensemble ensemble;

            double range_max = 0;
            double azimuth_max = 0;

            // Assigning this value makes the loop test fail on its next pass for any table of at
            // most 100000001 rows.
            int row_reset = 100000000;

            // One Ensemble is reused for every shot and cleared before each load, so traces from
            // an earlier shot do not carry over.
            ensemble = new Ensemble();

            BufferedWriter sw = new BufferedWriter(new FileWriter(outputPath));

            for (int i_row = 0; i_row < table.row_count(); i_row++) {

                double m = table.getDouble(i_row, i_y);
                double n = table.getDouble(i_row, i_x);

                boolean condition_add_trace = true;

                // The shot's own table position is tested first; traces of a rejected shot are
                // never loaded.
                if (useRangeFilter) {
                    if (rangeFilter != null) {
                        condition_add_trace = rangeFilter.contains(n, m);
                    }
                }

                if (condition_add_trace) {

                    // Rows whose flag column is set are skipped
                    condition_add_trace = !table.getBool(i_row, i_skip_flag);

                    if (condition_add_trace) {

                        int shot_number = table.getInt(i_row, i_shot_number);
                        ensemble.clearTraces(false);
                        pi.ensemble_Shot(ensemble, shot_number, false);

                        // Must run before the trace loop below, which reads the clamp time from
                        // the headers this call writes.
                        if (applyGain)
                            clampTraceAmplitudes(ensemble);

                        // Write the shot information for this shot to the text file
                        sw.write(stringTable[1]);
                        sw.write(Integer.toString(shot_number) + " ");
                        sw.write(table.getString(i_row, i_x) + " ");
                        sw.write(table.getString(i_row, i_y) + " ");
                        sw.write(table.getString(i_row, i_elevation) + " ");

                        // When an optional column is absent, a fixed placeholder string is
                        // written, keeping the field count the same on every shot line.
                        if (i_extra_column_1 >= 0) {
                            sw.write(table.getString(i_row, i_extra_column_1) + " ");
                        } else {
                            sw.write(stringTable[7]);
                        }

                        if (i_extra_column_2 >= 0) {
                            sw.write(table.getString(i_row, i_extra_column_2) + " ");
                        } else {
                            sw.write(stringTable[7]);
                        }

                        sw.newLine();

                        // These indices come from the dictionary of the ensemble just loaded, so
                        // they are looked up again for each shot.
                        ensemble.dictionary().getEntryIndex(stringTable[5], stringTable[10]);
                        int i_trace_id = ensemble.dictionary().getEntryIndex(stringTable[5], stringTable[4]);
                        int i_trace_x = ensemble.dictionary().getEntryIndex(stringTable[5], stringTable[12]);
                        int i_trace_y = ensemble.dictionary().getEntryIndex(stringTable[5], stringTable[6]);
                        int i_trace_elevation = ensemble.dictionary().getEntryIndex(stringTable[5], stringTable[8]);

                        int i_clamp_time = ensemble.dictionary().getEntryIndex(stringTable[11], stringTable[9]);

                        for (int i_trace = 0; i_trace < ensemble.traceCount(); i_trace++) {

                            EnsembleTrace trace = ensemble.trace(i_trace);

                            // Read before the filter test so the same value decides inclusion and
                            // is then printed as the last field.
                            float clamp_time = trace.header().getFloat(i_clamp_time);

                            double rx = trace.header().getDouble(i_trace_x);
                            double ry = trace.header().getFloat(i_trace_y);

                            // Conditionally apply range filter

                            condition_add_trace = true;

                            // Each trace is filtered by its own position, independently of the
                            // shot position tested earlier.
                            if (useRangeFilter) {
                                if (rangeFilter != null) {
                                    condition_add_trace = rangeFilter.contains(rx, ry);
                                }
                            }

                            if (condition_add_trace) {

                                // Only traces with a positive clamp time are written
                                condition_add_trace = clamp_time > 0;

                                {

                                    if (condition_add_trace) {
                                        sw.write(stringTable[0]);
                                        int trace_id = trace.header().getInt(i_trace_id);
                                        sw.write(Integer.toString(trace_id) + " ");
                                        sw.write(trace.header().getString(i_trace_x) + " ");
                                        sw.write(trace.header().getString(i_trace_y) + " ");
                                        sw.write(trace.header().getString(i_trace_elevation) + " ");
                                        sw.write(trace.header().getString(i_clamp_time) + " ");

                                        sw.newLine();
                                    }
                                }

                            }  // Range filter

                        }   // For each trace in ensemble

                    }

                }

                // Uses the index before increment, so with 200 rows the last report is 199/200 =
                // 99.5 percent.
                pm.setPercentDone(100.0 * (double) i_row / (double) (table.row_count()));

                // Cancellation pushes the row index past the end of the table
                if (stopRequested) {
                    i_row = row_reset;
                }

            }   // For each row in the shot table

            // Closing flushes the buffered writer; without it the tail of the file may not be
            // written.
            sw.close();


        } catch (Exception e) {

            ExceptionMonitor.add(e);
            failureReason = e.getMessage();
            failed = true;
            return false;

        }

        return true;
    }

    public static boolean bypassFlag;

    /**
     * Eighteen strings used as header keys, column names, line prefixes, placeholders and the task
     * name, filled once at class load.
     */
    private static final String[] stringTable;

    static {
        // Each loop pass XORs every character of the current encoded text with one of five key
        // values chosen by position modulo 5, then stores the result. step starts at -1, so the
        // default branch fills index 0 first. Each numbered case then stores into the current
        // index and moves to the next. Case 16 fills index 17, publishes the array and leaves the
        // loop.
        String[] decodedStrings = new String[18];
        String[] target = decodedStrings;
        int index = 0;
        String encoded = "";
        int step = -1;
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            for (int pos = 0; length > pos; pos++) {
                char c = chars[pos];
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 72;
                        break;

                    case 1:
                        key = 20;
                        break;

                    case 2:
                        key = 21;
                        break;

                    case 3:
                        key = 36;
                        break;

                    default:
                        key = 10;
                        break;
                }
                chars[pos] = (char) (c ^ key);
            }
            String decoded = new String(chars).intern();
            // The switch decides where the next string goes; continue restarts decoding, while the
            // break after case 16 is the only exit.
            switch (step) {
                case 0:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 2;
                    encoded = "";
                    step = 1;
                    continue;

                case 1:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 3;
                    encoded = "";
                    step = 2;
                    continue;

                case 2:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 4;
                    encoded = "";
                    step = 3;
                    continue;

                case 3:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 5;
                    encoded = "";
                    step = 4;
                    continue;

                case 4:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 6;
                    encoded = "";
                    step = 5;
                    continue;

                case 5:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 7;
                    encoded = "";
                    step = 6;
                    continue;

                case 6:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 8;
                    encoded = "";
                    step = 7;
                    continue;

                case 7:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 9;
                    encoded = "";
                    step = 8;
                    continue;

                case 8:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 10;
                    encoded = "";
                    step = 9;
                    continue;

                case 9:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 11;
                    encoded = "";
                    step = 10;
                    continue;

                case 10:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 12;
                    encoded = "";
                    step = 11;
                    continue;

                case 11:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 13;
                    encoded = "";
                    step = 12;
                    continue;

                case 12:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 14;
                    encoded = "";
                    step = 13;
                    continue;

                case 13:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 15;
                    encoded = "";
                    step = 14;
                    continue;

                case 14:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 16;
                    encoded = "";
                    step = 15;
                    continue;

                case 15:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 17;
                    encoded = "";
                    step = 16;
                    continue;

                case 16:
                    target[index] = decoded;
                    stringTable = decodedStrings;
                    break;

                default:
                    target[index] = decoded;
                    target = decodedStrings;
                    index = 1;
                    encoded = "";
                    step = 0;
                    continue;
            }
            break;
        }
    }
}
