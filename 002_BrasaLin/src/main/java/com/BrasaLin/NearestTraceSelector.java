/*
 * Fills an ensemble with up to n traces whose shot-receiver midpoint lies strictly within radius r
 * of the point (x, y), preferring those with the shortest shot-to-receiver offset. Trace rows come
 * from the RefractionModel's trace table. Each trace's shot and receiver keys are mapped to rows
 * of the shot and receiver tables through their index maps. A trace is ignored when the flag
 * column of its shot or receiver row is true. The chosen trace row indices go into a Column_Long,
 * which the trace table uses to populate the ensemble before the model prepares and finishes it.
 */
package com.BrasaLin;

import com.SoldeBex.Data.Column_Long;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

public class NearestTraceSelector {
    private static final String[] strings;

    // decodes the XOR-masked string constants
    static {
        String[] encoded = {"", "", "", "", ""};
        strings = new String[encoded.length];
        for (int k = 0; k < encoded.length; k++) {
            char[] data = encoded[k].toCharArray();
            int m = data.length;
            for (int b=0; m>b; b++) {
                data[b]=(char)(data[b]^(new int[]{36,71,61,93,12})[b%5]);
            }
            strings[k] = (new String(data)).intern();
        }
    }


    /**
     * The ensemble is cleared first, so it stays empty when no trace qualifies; with n = 0 nothing
     * is ever kept and the method returns after the scan.
     */
    public static void selectNearestTraces(Ensemble ensemble, double x, double y, double r, int n) {
        // ControlFlags.mode is read once, and the radius and offset selection below applies when
        // it is zero.
        int thor = ControlFlags.mode;
        try {
            ensemble.clearTraces(false);
            RefractionModel ac = RefractionModel.getInstance();
            // Squaring r lets the midpoint test use squared distances without a square root: r =
            // 10 becomes 100, and a midpoint 6 east and 8 north gives d = 36 + 64 = 100, which is
            // not less, so that trace is out.
            r *= r;
            int j = 0;
            int traceCount = 0;
            long[] ids = new long[n];
            // Despite its name, each slot holds the unsquared offset of the trace whose row index
            // sits in the same slot of ids.
            double[] dists2 = new double[n];
            double dx;
            double dy;
            double dd;
            double d;
            double sx;
            double sy;
            double rx;
            double ry;
            double max;
            ITraceTable traces = ac.getTraceData().traceTable();
            int traceShotColumn = traces.column_indexOfColumn(strings[0]);
            int traceReceiverColumn = traces.column_indexOfColumn(strings[3]);
            Table_Abstract shots = ac.shotTable();
            HashMap_Integer shotsHash = ac.shotIndexMap();
            int shotFlagColumn = shots.column_indexOfColumn(strings[4]);
            int shotXColumn = shots.column_indexOfColumn(strings[2]);
            int shotYColumn = shots.column_indexOfColumn(strings[1]);
            Table_Abstract receivers = ac.receiverTable();
            HashMap_Integer receiversHash = ac.receiverIndexMap();
            int receiverFlagColumn = receivers.column_indexOfColumn(strings[4]);
            int receiverXColumn = receivers.column_indexOfColumn(strings[2]);
            int receiverYColumn = receivers.column_indexOfColumn(strings[1]);
            int shotRow;
            int receiverRow;
            boolean shotFlagged;
            boolean excluded;
            int found = 0;
            //Calculate visibility
            for (long i = 0; i < traces.rowCount(); i++) {
                shotRow = shotsHash.get(traces.getInt(i, traceShotColumn));
                receiverRow = receiversHash.get(traces.getInt(i, traceReceiverColumn));
                shotFlagged = shots.getBool(shotRow,shotFlagColumn);
                if (thor != 0) {
                    // only this flag decides the count check below
                    found = shotFlagged ? 1 : 0;
                    break;
                }
                // a trace is skipped when its shot or its receiver is flagged
                excluded = shotFlagged || receivers.getBool(receiverRow,receiverFlagColumn);
                if (!excluded) {
                    sx = shots.getDouble(shotRow,shotXColumn);
                    sy = shots.getDouble(shotRow,shotYColumn);
                    rx = receivers.getDouble(receiverRow,receiverXColumn);
                    ry = receivers.getDouble(receiverRow,receiverYColumn);
                    // Midpoint of shot and receiver, taken relative to the search point.
                    dx = 0.5*(sx+rx) - x;
                    dy = 0.5*(sy+ry) - y;
                    d = dx*dx+dy*dy;
                    if (d < r) {
                        dx = (rx-sx);
                        dy = (ry-sy);
                        // This straight-line shot-receiver distance, not the midpoint distance,
                        // ranks the traces that pass the radius test.
                        dd = Math.sqrt(dx*dx+dy*dy);
                        if (traceCount < n) {
                            ids[traceCount] = i;
                            dists2[traceCount] = dd;
                            traceCount++;
                        } else {
                            // replace the kept trace with the largest offset if this one is shorter
                            j = 0;
                            max = 0.0;
                            // With n = 3 and kept offsets 40, 90, 70, slot 1 holds the largest; a
                            // trace with offset 50 replaces it, while one with offset 95 is
                            // dropped. On ties the earlier slot is chosen, because only a strictly
                            // larger value moves j.
                            for (int k = 0; k < n; k++) {
                                if (dists2[k] > max) {
                                    max = dists2[k];
                                    j = k;
                                }
                            }
                            if (dd < max) {
                                dists2[j] = dd;
                                ids[j] = i;
                            }
                        }
                    }
                }
            }
            //Populate ensemble

            if (thor == 0) {
                // Here found is just the number of traces kept.
                found = traceCount;
            }
            if (found < 1)  { return; }
            // Row indices are stored in slot order, which is neither sorted by offset nor by row.
            Column_Long column = new Column_Long();
            for (int i = 0; i < traceCount; i++) {
                column.putLong(i, ids[i]);
                if (thor != 0) { return; }
            }
            // traceCount tells populateEnsemble how many entries of column to use.
            traces.populateEnsemble(ensemble, column,traceCount);
            ac.prepareEnsemble(ensemble, true, true);
            ac.finishEnsemble(ensemble);
        } catch (Exception e) {
            // Failures, including a negative n rejected by the array allocation, are recorded here
            // rather than thrown, so the caller gets no exception.
            ExceptionMonitor.add(e);
        }
    }


}
